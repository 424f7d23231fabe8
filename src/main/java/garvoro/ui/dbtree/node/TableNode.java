/*
 * Leaf tree node for one table. It keeps its parent DatabaseNode and offers a popup of table
 * actions from the DbTreeController.
 */
package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;

import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.ui.dbtree.node.userobj.IMyUserObject;
import garvoro.utils.UiUtils;

/**
 * Table node, a leaf under a database node.
 */
public class TableNode extends AbstractNode implements PopupNode {

    private final DatabaseNode databaseNode;

    public TableNode(IMyUserObject table, DbTreeController dbTreeController, DatabaseNode databaseNode) {
        super(table, dbTreeController, false);
        this.databaseNode = databaseNode;
    }

    @Override
    public Table getUserObject() {
        return (Table) super.getUserObject();
    }

    public DatabaseNode getDatabaseNode() {
        return databaseNode;
    }

    /**
     * Left empty because a table node is a leaf and has no expanded state to record.
     */
    @Override
    public void setExpanded(boolean expanded) {
    }

    public JPopupMenu createPopup(int x, int y) {
        DbTreeController c = getDbTreeController();
        JPopupMenu popup = new JPopupMenu();
        // Each non-null entry is both the controller method to run and the suffix of its
        // localization key ("dbtree." plus the name). Each null becomes a separator, so the three
        // nulls split the menu into four groups.
        String[] entries = {"refreshTableNode", "showCrTb", "rowCount", null, "analyzeTb", "optimizeTb", "checkTb",
                "repairTb", null, "dumpTb", null, "truncateTb", "dropTb"};
        for (String method : entries) {
            if (method == null) {
                popup.addSeparator();
            } else {
                popup.add(c.createTbAction(this, UiUtils.localize("dbtree." + method), method));
            }
        }
        return popup;
    }
}
