/*
 * Runs a task whose background step works only when connect is set. It opens the connection and
 * lists its databases, plus the tables of each database already marked loaded. It stores the
 * databases on the connection and records every query in a log. The result step installs the
 * filter in the model. Without a connection node it rebuilds the whole tree; otherwise it shows
 * that connection, logs the queries and refreshes the named database. Since connect reads the
 * connection node, it needs a non-null node.
 */
package garvoro.cmd.sql.task;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreePath;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.cmd.sql.treemodel.TreeSettings;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;

/**
 * Shows the tree through a filter. With a connection node it first connects, lists the databases
 * (and the tables of those loaded before) and fills that node; without one it rebuilds the whole
 * tree from the model.
 */
public class FilterTreeTask extends Task<List<SQLCommandResult>> {

    private final TreeSearchFilter filter;

    private final DbTreeController controller;

    private final ConnectionNode cn;

    private final String selectedDatabase;

    private final boolean connect;

    private final boolean expand;

    public FilterTreeTask(TreeSearchFilter filter, DbTreeController controller, ConnectionNode cn,
            String selectedDatabase, boolean connect, boolean expand) {
        this.filter = filter;
        this.controller = controller;
        this.cn = cn;
        this.selectedDatabase = selectedDatabase;
        this.connect = connect;
        this.expand = expand;
        // Without a connection node the task gets a fixed name, as there is no connection name to
        // show.
        setName(cn == null ? "Filter tree" : Msg.getMessage("Connect #", cn.getUserObject().getCurrentName()));
    }

    public FilterTreeTask(TreeSearchFilter filter, DbTreeController controller, boolean connect, boolean expand) {
        this(filter, controller, null, null, connect, expand);
    }

    public List<SQLCommandResult> executeInBackground() throws Exception {
        List<SQLCommandResult> log = new ArrayList<SQLCommandResult>();
        if (connect) {
            ConnectionObject conObj = cn.getUserObject();
            // Settings are created only when absent, so settings kept from an earlier connect
            // survive a reconnect.
            if (conObj.getTreeSettings() == null) {
                conObj.setTreeSettings(new TreeSettings());
            }
            conObj.connect();
            SQLCommandResult dbs = SQLUtils.executeShowDb(conObj);
            log.add(dbs);
            List<Database> databases = new ArrayList<Database>();
            for (String name : CollectionUtils.getResultAsStringList(dbs.getRows())) {
                Database db = new Database(name);
                // Tables are listed only for databases loaded before; the others stay empty until
                // refreshed, so reconnecting costs one query per loaded database plus the database
                // list.
                if (conObj.isDatabaseLoaded(name)) {
                    // Backticks let names with spaces or reserved words still form a valid
                    // statement.
                    SQLCommandResult tables = new SQLCommand("show tables from `" + name + "`", conObj).execute1();
                    log.add(tables);
                    for (String tb : CollectionUtils.getResultAsStringList(tables.getRows())) {
                        db.addToTables(new Table(tb));
                    }
                }
                databases.add(db);
            }
            conObj.setDatabases(databases);
            // A new session has no database in use: the one selected last is used again.
            String lastDb = conObj.getLastSelectedDb();
            // contains relies on Database equality by name, so a new Database built from the name
            // matches the listed one; a database no longer listed is skipped.
            if (lastDb != null && databases.contains(new Database(lastDb))) {
                log.add(SQLUtils.changeDb(conObj, lastDb));
            }
        }
        return log;
    }

    public void processResult(List<SQLCommandResult> log) {
        controller.getModel().setFilter(filter);
        if (cn == null) {
            controller.getDbTree().rebuildTree();
            return;
        }
        controller.getDbTree().showConnection(cn, expand);
        controller.logGuiSql(log);
        controller.getParentFrame().logMessage(Msg.getMessage("Connected to #.", cn.getUserObject().getCurrentName()));
        Enumeration<?> dbs = cn.children();
        // With no selected database the loop visits no child; a match does not stop the loop.
        while (selectedDatabase != null && dbs.hasMoreElements()) {
            DatabaseNode dn = (DatabaseNode) dbs.nextElement();
            if (selectedDatabase.equals(dn.getDatabaseName())) {
                TreePath path = new TreePath(dn.getPath());
                controller.getDbTree().setSelectionPath(path);
                controller.getDbTree().scrollPathToVisible(path);
                controller.refreshDbNode(dn, true);
            }
        }
    }

    @Override
    protected void processException(final Exception ex) {
        super.processException(ex);
        controller.getDbTree().report(ex);
    }

    public void afterTaskCancelation() {
    }
}
