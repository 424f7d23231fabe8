/*
 * Shows a selected table as a task. The background step only switches the session database when
 * the selection moved, and returns that step's log, which may be empty. The result step logs it,
 * has the controller show the table data for the connection, and records the table as marked in
 * the connection's tree settings. Errors are reported on the tree.
 */
package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Shows a table: switches the session to its database when the selection moved to another one,
 * then fills the description and data tabs and selects the default tab.
 */
public class RefreshTbThread extends Task<List<SQLCommandResult>> {

    private final DbTreeController controller;

    private final TableNode tbNode;

    private final boolean changeDb;

    public RefreshTbThread(DbTreeController controller, TableNode tbNode) {
        this.controller = controller;
        this.tbNode = tbNode;
        // Captured when the task is built, so a later selection change does not alter what this
        // task does.
        this.changeDb = controller.wasDatabaseChanged();
        setName(Msg.getMessage("Show table #", tbNode.getUserObject().getName()));
    }

    public List<SQLCommandResult> executeInBackground() throws Exception {
        List<SQLCommandResult> log = new ArrayList<SQLCommandResult>();
        if (changeDb) {
            log.add(SQLUtils.changeDb(tbNode.getDatabaseNode().getConObj(), tbNode.getDatabaseNode().getDatabaseName()));
        }
        return log;
    }

    public void processResult(List<SQLCommandResult> log) {
        controller.logGuiSql(log);
        ConnectionObject conObj = tbNode.getDatabaseNode().getConObj();
        try {
            // The table is marked only after showTbData succeeds; on GarvoRoException the marking
            // is skipped and the frame handles the error.
            controller.showTbData(conObj, controller.getParentFrame());
            conObj.getTreeSettings().setTableMarked(tbNode.getDatabaseNode().getDatabaseName(), tbNode.getUserObject().getName());
        } catch (GarvoRoException e) {
            controller.getParentFrame().handleException(e);
        }
    }

    @Override
    protected void processException(Exception ex) {
        super.processException(ex);
        controller.getDbTree().report(ex);
    }

    public void afterTaskCancelation() {
    }
}
