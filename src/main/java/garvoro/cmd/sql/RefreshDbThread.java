/*
 * Lists a database's tables as a task and keeps each query result in a log list. The background
 * step first switches the session database when needed. It then runs "show table status" and
 * stores that result in the status field. The result step reads that field, so it needs the
 * background step to have finished. It uses the result to refill the tables tab, the database's
 * table list and the node's children. Failures go to the base handling and are also reported on
 * the tree.
 */
package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.panel.Task;
import garvoro.ui.panel.TreeFilter;
import garvoro.utils.Msg;

/**
 * Loads the tables of a database: into the tables tab and, through the tree filter, under its
 * node.
 */
public class RefreshDbThread extends Task<List<SQLCommandResult>> {

    protected final DbTreeController controller;

    protected final DatabaseNode dbNode;

    private final boolean expand;

    private final boolean changeDb;

    private SQLCommandResult status = null;

    public RefreshDbThread(DbTreeController controller, DatabaseNode dbNode, boolean expand) {
        this.controller = controller;
        this.dbNode = dbNode;
        this.expand = expand;
        // Read once when the task is built, so the database switch follows the selection change at
        // that moment, not when the task runs.
        this.changeDb = controller.wasDatabaseChanged();
        setName(Msg.getMessage("Refresh database #", dbNode.getDatabaseName()));
    }

    public List<SQLCommandResult> executeInBackground() throws Exception {
        List<SQLCommandResult> log = new ArrayList<SQLCommandResult>();
        ConnectionObject conObj = dbNode.getConObj();
        if (changeDb) {
            log.add(SQLUtils.changeDb(conObj, dbNode.getDatabaseName()));
        }
        status = new SQLCommand("show table status", conObj).execute1();
        log.add(status);
        return log;
    }

    public void processResult(List<SQLCommandResult> log) {
        controller.logGuiSql(log);
        controller.getParentFrame().getTabPanel().getTablesPane().setValues(status);
        Database db = dbNode.getUserObject();
        // Both the model list and the node's children are emptied before refilling, so repeated
        // refreshes do not duplicate tables.
        db.getTables().clear();
        dbNode.removeAllChildren();
        TreeFilter filter = new TreeFilter(controller.getModel().getFilter());
        for (String name : CollectionUtils.getResultAsStringList(status.getRows())) {
            Table table = new Table(name);
            db.addToTables(table);
            // Every table enters the model list, but only names the filter passes get a tree node;
            // a null from filter means the table is hidden.
            if (filter.filter(name) != null) {
                dbNode.add(new TableNode(table, controller, dbNode));
            }
        }
        dbNode.getConObj().setDatabaseLoaded(db.getName(), true);
        controller.getModel().nodeStructureChanged(dbNode);
        if (expand) {
            controller.getDbTree().expandPath(new TreePath(dbNode.getPath()));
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
