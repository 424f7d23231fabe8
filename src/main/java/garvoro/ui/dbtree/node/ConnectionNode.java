/*
 * Tree node for one configured connection. It keeps its expanded state on its ConnectionObject.
 * Its right-click menu is built from actions of the shared DbTreeController, each named by the
 * controller method it runs. Connect and disconnect are enabled according to whether the
 * connection object currently holds a connection.
 */
package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.userobj.IMyUserObject;
import garvoro.utils.UiUtils;

/**
 * Connection node; its children are the databases once connected.
 */
public class ConnectionNode extends AbstractNode implements PopupNode {

    public ConnectionNode(IMyUserObject conObj, DbTreeController dbTreeController) {
        super(conObj, dbTreeController, true);
    }

    @Override
    public ConnectionObject getUserObject() {
        // The cast holds only while the node is built with a ConnectionObject. The constructor
        // accepts any IMyUserObject, so another kind fails here with a ClassCastException.
        return (ConnectionObject) super.getUserObject();
    }

    @Override
    public void setExpanded(boolean expanded) {
        getUserObject().setConnectionExpanded(expanded);
    }

    public JPopupMenu createPopup(int x, int y) {
        DbTreeController c = getDbTreeController();
        // This is read each time the popup is built, so the menu reflects the state when it opens,
        // and exactly one of connect and disconnect is enabled.
        boolean connected = getUserObject().isConnectionNotNull();
        JPopupMenu popup = new JPopupMenu();
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.connect"), "connectWrapped")).setEnabled(!connected);
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.disconnect"), "disconnect")).setEnabled(connected);
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.refresh"), "refresh"));
        popup.addSeparator();
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.createDb"), "openDbWizard"));
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.createTb"), "crtTbl"));
        popup.addSeparator();
        popup.add(c.createConAction(this, UiUtils.localize("dbtree.manageConnections"), "manageConnections"));
        return popup;
    }
}
