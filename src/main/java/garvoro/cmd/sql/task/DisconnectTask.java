/*
 * Disconnects in the background. The result step then removes the connection node's children,
 * notifies the model and collapses the node. It clears the current selection when this connection
 * was current, empties the table tabs and logs the disconnect. Exceptions go to the base handling
 * and are also reported on the tree.
 */
package garvoro.cmd.sql.task;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Closes a connection, forgetting a typed password, and empties its node and the table tabs.
 */
public class DisconnectTask extends Task<Void> {

    private final ConnectionNode conNode;

    private final MainJFrame frame;

    private final DbTreeController controller;

    public DisconnectTask(ConnectionNode conNode, MainJFrame frame, DbTreeController controller) {
        this.conNode = conNode;
        this.frame = frame;
        this.controller = controller;
        setName(Msg.getMessage("Disconnect #", conNode.getUserObject().getCurrentName()));
    }

    public Void executeInBackground() throws Exception {
        ConnectionObject conObj = conNode.getUserObject();
        conObj.disconnect(true);
        DbTree.useStoredPsswd(conObj);
        return null;
    }

    public void processResult(Void result) {
        conNode.removeAllChildren();
        // The model must be told after removeAllChildren, since changing a node directly does not
        // notify the tree's listeners.
        controller.getModel().nodeStructureChanged(conNode);
        controller.collapseNode(conNode);
        // Closing the current connection leaves none current, as Disconnect all does.
        if (conNode.getUserObject().equals(controller.getCurrentConnection())) {
            controller.getModel().clearCurrentSelection();
        }
        frame.clearAllTabTabs();
        frame.logMessage(Msg.getMessage("Disconnected from #.", conNode.getUserObject().getCurrentName()));
    }

    @Override
    protected void processException(Exception ex) {
        super.processException(ex);
        controller.getDbTree().report(ex);
    }

    public void afterTaskCancelation() {
    }
}
