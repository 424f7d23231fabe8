/*
 * Tree node for one database under a connection node. It keeps its parent ConnectionNode so it can
 * reach that connection's ConnectionObject, and it stores its expanded state there under the
 * database name. Its popup is built from database actions of the DbTreeController, each named by
 * the controller method it runs.
 */
package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.ui.dbtree.node.userobj.IMyUserObject;
import garvoro.utils.UiUtils;

/**
 * Database node under a connection node; its children are the tables once loaded.
 */
public class DatabaseNode extends AbstractNode implements PopupNode {

    /**
     * The parent node is fixed at construction. getConObj and setExpanded both go through it, so
     * it must not be null.
     */
    private final ConnectionNode connectionNode;

    public DatabaseNode(IMyUserObject database, DbTreeController dbTreeController, ConnectionNode connectionNode) {
        super(database, dbTreeController, true);
        this.connectionNode = connectionNode;
    }

    @Override
    public Database getUserObject() {
        return (Database) super.getUserObject();
    }

    public ConnectionNode getConnectionNode() {
        return connectionNode;
    }

    public ConnectionObject getConObj() {
        return connectionNode.getUserObject();
    }

    public String getDatabaseName() {
        return getUserObject().getName();
    }

    @Override
    public void setExpanded(boolean expanded) {
        // The state is keyed by database name within the connection's object, so two DatabaseNode
        // instances for the same name share one expanded flag.
        getConObj().setDatabaseExpanded(getDatabaseName(), expanded);
    }

    public JPopupMenu createPopup(int x, int y) {
        DbTreeController c = getDbTreeController();
        JPopupMenu popup = new JPopupMenu();
        popup.add(c.createDbAction(this, UiUtils.localize("dbtree.refresh"), "refreshDbNode"));
        popup.add(c.createDbAction(this, UiUtils.localize("dbtree.showCrDb"), "showCrDb"));
        popup.add(c.createDbAction(this, UiUtils.localize("dbtree.createTb"), "crtTbl"));
        popup.add(c.createDbAction(this, UiUtils.localize("dbtree.dumpDb"), "dumpDb"));
        popup.addSeparator();
        popup.add(c.createDbAction(this, UiUtils.localize("dbtree.dropDb"), "dropDb"));
        return popup;
    }
}
