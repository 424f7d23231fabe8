/*
 * Turns mouse, expansion and popup-menu actions on the database tree into SQL work and tree
 * updates. A single press on a connection node connects it, and one on a database or table node
 * refreshes that node; popup actions come from the action factory and call the public database and
 * table operations. Before most operations the model's current selection is updated, and its
 * database-changed flag decides whether a change-database statement goes first. The statements run
 * are passed to parentFrame.logGuiSql, and longer work runs as tasks started through
 * parentFrame.addTaskPanelAndStart. setDbtree and setModel must be called before events arrive,
 * because nearly every method reads these two fields.
 */
package garvoro.cmd.sql;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.sql.task.DisconnectTask;
import garvoro.cmd.sql.task.FilterTreeTask;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.cmd.sql.treemodel.TreeSettings;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.action.ConnectionAction;
import garvoro.ui.dbtree.action.DatabaseAction;
import garvoro.ui.dbtree.action.TableAction;
import garvoro.ui.dbtree.action.TreeActionFactory;
import garvoro.ui.dbtree.node.AbstractNode;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.PopupNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.dialog.ConnectionsJDialog;
import garvoro.ui.dialog.CreateDbWzrd;
import garvoro.ui.dialog.DumpDbJDialog;
import garvoro.ui.dialog.DumpTbJDialog;
import garvoro.ui.exceptions.ConnectionDoesNotExists;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.TreeFilter;
import garvoro.utils.Msg;
import garvoro.utils.Util;

/**
 * Catches events from tree.
 *
 */
public class DbTreeController implements ActionListener
        , TreeSelectionListener
        , MouseListener
        , TreeExpansionListener {

    /**
     * Null until setDbtree, which also passes this controller to the tree through
     * registerListener.
     */
    private DbTree dbtree = null;

    /**
     * Null until setModel; supplies the connections map, the filter and the current selection that
     * the operations consult.
     */
    private DbTreeModel model = null;

    private MainJFrame parentFrame = null;

    private TreeActionFactory actionFactory = null;

    /**
     * Create controller with base frame.
     */
    public DbTreeController(MainJFrame parentFrame) {
        this.parentFrame = parentFrame;
        // Fetched once here; the three create*Action methods pass this controller to it together
        // with the node, the title and the action method name.
        actionFactory = TreeActionFactory.getInstance();
    }

    // <editor-fold defaultstate="collapsed" desc="ActionListener">

    public void actionPerformed(ActionEvent e) {

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="MouseListener (click, right mouse buttons)">
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Acts on the press, not the click. A press outside any row gives a null path and is
        // ignored. A right-button press with nothing selected fails the first test and is handled
        // by the single-click branch below.
        DbTree tree = (DbTree) e.getSource();

        int x = e.getX();
        int y = e.getY();
        TreePath path = tree.getPathForLocation(x, y);
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

            if (((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && tree.getSelectionCount() > 0) {
                if (node instanceof PopupNode) {
                    // The pressed row becomes the tree selection before its menu is built and
                    // shown.
                    getTree().setSelectionPath(path);

                    PopupNode popupNode = (PopupNode) node;
                    JPopupMenu popMenu = popupNode.createPopup(e.getX(), e.getY());
                    popMenu.show(tree, e.getX(), e.getY());
                }
            } else {
                // Only the first press counts; the second press of a double click has count 2 and
                // does nothing here.
                if (e.getClickCount() == 1) {
                    if (node instanceof ConnectionNode) {
                        ConnectionNode cn = (ConnectionNode) node;
                        // Connects only a node with no live connection, passing no database;
                        // pressing an already connected node does nothing.
                        if (!tree.getObjFromConnections(cn).isConnectionNotNull()) { // If not connected - (node)
                            try {
                                connect(cn, null);
                            } catch (GarvoRoException ex) {
                                parentFrame.handleException(ex);
                            }
                        }
                    } else if (node instanceof DatabaseNode){ 
                        // Refreshes with expand set to true, so the database node is opened once
                        // its tables are loaded.
                        refreshDbNode((DatabaseNode)node, true);
                    } else if (node instanceof TableNode){
                        refreshTbNode((TableNode) node);
                    }
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TreeSelectionListener">
    /*
     * Catching user hits. A selection alone (a right click, the keys) sends no "use", so it
     * records nothing: the action that runs on a node records it.
     */
    public void valueChanged(TreeSelectionEvent te) {
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TreeExpansionListener (when user expands or collapse node)">
    public void treeCollapsed(TreeExpansionEvent te) {
        setExpanded(te.getPath(), false);
    }

    private void setExpanded(final TreePath path, final boolean expanded) {
        // Only AbstractNode instances record their expansion state; other node types are ignored.
        DefaultMutableTreeNode o = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (o instanceof AbstractNode) {
            final AbstractNode n = (AbstractNode) o;
            n.setExpanded(expanded);
        }
    }

    public void treeExpanded(TreeExpansionEvent te) {
        setExpanded(te.getPath(), true);
    }
    // </editor-fold>

    /**
     * Refresh special table.
     */
    public final void refreshTreeAfterTableCreation(final ConnectionObject conObj
            , final String selectedDatabase, final String selectedTb) {
        // Nothing happens unless the connection is live. The code walks root children to find the
        // connection node by current name, then that node's children to find the database by name.
        // If either is missing, no refresh starts. The casts assume root children are
        // ConnectionNode and their children DatabaseNode, and selectedDatabase must not be null.
        if (conObj.isConnectionNotNull()) {
            Object dbItem = null;
            Enumeration tmpEnum = null;

            tmpEnum = getTree().getModel().getRoot().children();
            ConnectionNode connectionNode = null;
            while (tmpEnum.hasMoreElements()) {
                connectionNode = (ConnectionNode) tmpEnum.nextElement();
                if (connectionNode.getUserObject().getCurrentName()
                        .equals(conObj.getCurrentName())) {
                    break;
                } else {
                    // Reset so that a walk which ends without a match leaves null and skips the
                    // database search.
                    connectionNode = null;
                }
            }

            if (connectionNode != null) {
                tmpEnum = connectionNode.children();
                while (tmpEnum.hasMoreElements()) {
                    dbItem = tmpEnum.nextElement();
                    if (selectedDatabase.equals(((DatabaseNode) dbItem).getDatabaseName())) {
                        final DatabaseNode databaseNode = (DatabaseNode) dbItem;

                        // The old table nodes are removed before the selection is recorded and the
                        // task is queued, so the tree shows an empty database while the task runs.
                        databaseNode.removeAllChildren();
                        parentFrame.beforeRefreshDb();
                        setCurrentConnection(conObj, databaseNode.getDatabaseName(), selectedTb);

                        garvoro.ui.panel.Task<?> t = new RefreshTbThread2(this, databaseNode, selectedTb);
                        parentFrame.addTaskPanelAndStart(t);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Refresh a tree branch: expand and refresh database node.
     */
    public final void refreshDbNode(final DatabaseNode dbNode
            , final boolean expand) {
        // Records the database with a null table. If the same database was chosen before, the
        // table flag turns true and the remembered table becomes null, so a later table press
        // counts as a table change.
        if (dbNode.getConObj().isConnectionNotNull()) {
            setCurrentConnection(dbNode.getConObj(), dbNode.getDatabaseName(), null);
            parentFrame.beforeRefreshDb();
            garvoro.ui.panel.Task<?> t = new RefreshDbThread(this, dbNode, expand);
            parentFrame.addTaskPanelAndStart(t);
        }
    }

    /**
     * Refresh a tree branch: expand and refresh table node.
     */
    private void refreshTbNode(final TableNode tbNode) {
        // Liveness is read from the connection node's object, while the selection uses the
        // database node's object; both come from the same branch of the tree.
        if (tbNode.getDatabaseNode().getConnectionNode().getUserObject()
                .isConnectionNotNull()) {
            setCurrentConnection(tbNode.getDatabaseNode().getConObj(), tbNode.getDatabaseNode().getDatabaseName(),
                    tbNode.getUserObject().getName());
            parentFrame.beforeRefreshDb();
            garvoro.ui.panel.Task<?> t = new RefreshTbThread(this, tbNode);
            parentFrame.addTaskPanelAndStart(t);
        }
    }

    /**
     * Get database tree.
     */
    public DbTree getTree() {
        return dbtree;
    }

    /**
     * Get tree model.
     */
    public DbTreeModel getModel() {
        return model;
    }

    /**
     * Get DbTree.
     */
    public DbTree getDbTree() {
        return dbtree;
    }

    /**
     * Get base frame.
     */
    public MainJFrame getParentFrame() {
        return parentFrame;
    }

    /**
     * Start a task that fills the connection's nodes in tree.
     */
    private void createConnectionTask(ConnectionNode cn
            , final String selectedDatabase) {
        // The task receives the tree panel's current filter, so a connected branch is filled with
        // filtered nodes.
        FilterTreeTask treeTask =
                new FilterTreeTask(parentFrame.getTreePanel().getFilter(), this, cn,
                selectedDatabase, true, true);
        parentFrame.addTaskPanelAndStart(treeTask);
    }

    /**
     * Get username and password.
     * Show message if connection problems.
     */
    public final void connectWrapped(ConnectionNode cn
            , final String selectedDatabase) {
        try {
            connect(cn, selectedDatabase);
        } catch (garvoro.ui.exceptions.GarvoRoException ex) {
            parentFrame.handleException(ex);
        }
    }

    /*
     * Get username and password from user.
     * If connection doesn't exists yet.
     * Try to connect after getting username and password.
     */
    public final void connect(final ConnectionNode cn
            , final String selectedDatabase) throws GarvoRoException {
        // A password is asked for only when the object has no decoded one yet. A GarvoRoException,
        // for example from the password prompt, is passed on to the caller, which is how
        // mousePressed and connectWrapped report it. Any other exception is reported here and not
        // rethrown.
        ConnectionObject conObj = cn.getUserObject();
        try {
            char[] pass = null;
            if (conObj == null || (conObj != null && !conObj.hasDecodedPsswd())) {
                pass = parentFrame.askForPassword(conObj);
                conObj.setDecodedPsswd(pass);
            }

            createConnectionTask(cn, selectedDatabase);
        } catch (GarvoRoException pe) {
                throw(pe);
        } catch (Exception e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Refresh a database connection.
     * This method is called only from one place: refresh.
     */
    private void refreshConnection(final ConnectionNode cn
            , final String selectedDatabase) {
        // Takes the object from the model's connections map by the node's current name, not from
        // the node. Every exception is reported here, so refresh never sees a failure.
        ConnectionObject conObj = getModel().
                getConnections().get(cn.getUserObject().getCurrentName());

        try {

            char[] pass = null;
            if (conObj == null || (conObj != null && !conObj.hasDecodedPsswd())) {
                pass = parentFrame.askForPassword(conObj);
                conObj.setDecodedPsswd(pass);
            }

            createConnectionTask(cn, selectedDatabase);
        } catch (Exception e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Get connection object by name.
     */
    public ConnectionObject getConnectionObj(String name) {
        // Returns null for a name that is not in the connections map.
        if (getModel().getConnections().containsKey(name)) {
            return getModel().getConnections().get(name);
        }
        return null;
    }

    /**
     * Pass sql string to parent to set it to sql pane.
     */
    private void executeSqlInSqlPane(ConnectionObject conObj, final String sql) 
            throws ConnectionDoesNotExists {

        // Collects, in order, an optional change-database statement and the statement run in the
        // SQL pane, then logs them together. If a step throws, the error is reported and whatever
        // was already collected is still logged. isDbChanged and getLastSelectedDb describe the
        // selection the caller just recorded, so callers set the current connection first.
        List<SQLCommandResult> list = new ArrayList<SQLCommandResult>();
        if (conObj.isConnectionNotNull()) {
            try {
                if (getModel().getCurrentSelection().isDbChanged()) {
                    // The tabs of the old database's table are cleared, as a click on another
                    // database does.
                    parentFrame.beforeRefreshDb();
                    list.add(SQLUtils.changeDb(conObj, conObj.getLastSelectedDb()));
                }
                list.add(parentFrame.refreshSqlPane(conObj, sql));
            } catch (GarvoRoException ex) {
                parentFrame.handleException(ex);
            }
            parentFrame.logGuiSql(list);
        } else {
            throw new ConnectionDoesNotExists();
        }
    }

    /**
     * Analyzing a table.
     */
    public void analyzeTb(TableNode tbNode) {
        try {
            // Recorded before the SQL runs, so executeSqlInSqlPane switches database only when
            // this table's database differs from the previous choice. Example: analysing
            // shop.orders right after working in shop sends only the analyse statement.
            getModel().setCurrentConnection(tbNode.getDatabaseNode()
                    .getConnectionNode().getUserObject()
                    , tbNode.getDatabaseNode().getUserObject().getName(),
                    tbNode.getUserObject().getName());
            executeSqlInSqlPane(tbNode.getDatabaseNode().getConnectionNode().getUserObject()
                    , SQLStringUtils.getAnalyzeTb(tbNode.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Optimizing a table.
     */
    public void optimizeTb(TableNode tbNode) {
        try {
            getModel().setCurrentConnection(tbNode.getDatabaseNode()
                    .getConnectionNode().getUserObject()
                    , tbNode.getDatabaseNode().getUserObject().getName(),
                    tbNode.getUserObject().getName());
            executeSqlInSqlPane(tbNode.getDatabaseNode().getConnectionNode().getUserObject()
                    , SQLStringUtils.getOptimizeTb(tbNode.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Checking a table.
     */
    public void checkTb(TableNode tbNode) {
        try {
            getModel().setCurrentConnection(tbNode.getDatabaseNode()
                    .getConnectionNode().getUserObject()
                    , tbNode.getDatabaseNode().getUserObject().getName(),
                    tbNode.getUserObject().getName());
            executeSqlInSqlPane(tbNode.getDatabaseNode().getConnectionNode().getUserObject()
                    , SQLStringUtils.getCheckTb(tbNode.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Show create table.
     */
    public void showCrTb(TableNode tbNode) {
        try {
            getModel().setCurrentConnection(tbNode.getDatabaseNode()
                    .getConnectionNode().getUserObject()
                    , tbNode.getDatabaseNode().getUserObject().getName(),
                    tbNode.getUserObject().getName());
            executeSqlInSqlPane(tbNode.getDatabaseNode().getConnectionNode().getUserObject()
                    , SQLStringUtils.getShowCrTb(tbNode.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Show create database.
     */
    public void showCrDb(DatabaseNode dbNode) {
        try {
            // Only the connection and the database are recorded; no table is passed.
            getModel().setCurrentConnection(dbNode.getConnectionNode().getUserObject()
                    , dbNode.getUserObject().getName());
            executeSqlInSqlPane(dbNode.getConnectionNode().getUserObject()
                    , SQLStringUtils.getShowCrDb(dbNode.getDatabaseName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Rows count of a table.
     */
    public void rowCount(TableNode tbNode) {
        try {
            // With no live connection nothing happens and nothing is reported. The change-database
            // result here is not logged, unlike in executeSqlInSqlPane.
            ConnectionObject conObj = tbNode.getDatabaseNode().getConnectionNode().getUserObject();
            if (conObj.isConnectionNotNull()) {
                String currentTb = tbNode.getUserObject().getName();
                getModel().setCurrentConnection(conObj
                        , tbNode.getDatabaseNode().getUserObject().getName(),
                        currentTb);
                if (getModel().getCurrentSelection().isDbChanged()) {
                    parentFrame.beforeRefreshDb();
                    SQLUtils.changeDb(conObj, tbNode.getDatabaseNode().getUserObject().getName());
                }

                int rowsCount = SQLUtils.getRowCount(conObj, currentTb);

                // The count fills the '#' placeholder of the message, and the table name is used
                // as the dialog title.
                JOptionPane.showMessageDialog(parentFrame,
                        garvoro.utils.Msg.getMessage("Rows count: #", rowsCount),
                        currentTb, JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Show a table's data (description and data).
     */
    void showTbData(ConnectionObject con, MainJFrame frame) throws GarvoRoException {
        //pass sql string after clicking a table item in tree
        frame.refreshTabDescPanel(con);
        // The description panel is refreshed before the data pane, and the tab is selected only
        // after both are filled.
        frame.refreshTabDataPane(con);

        frame.setSelectedTabAfterTreeAction();
    }

    private void showTb(ConnectionObject conObj, final DatabaseNode databaseNode) 
            throws GarvoRoException, SQLException {
        // Children are replaced directly on the node without notifying the model, so callers such
        // as dropTb call nodeStructureChanged afterwards.
        databaseNode.removeAllChildren();

        SQLCommandResult cmd = SQLUtils.showTables(conObj);
        parentFrame.getTabPanel().getTablesPane().setValues(cmd);

        List<String> tablesList = CollectionUtils.getResultAsStringList(cmd.getRows());
        // The listing goes through the model's filter before nodes are made. Example: tables a, b,
        // c with a filter that keeps a and c give children a at index 0 and c at index 1. An empty
        // or null result leaves the database with no table nodes.
        tablesList = new TreeFilter(model.getFilter()).filter(tablesList);
        if (tablesList != null && tablesList.size() > 0) {
            for (int i = 0; i < tablesList.size(); i++) {
                TableNode tb = new TableNode(new Table(tablesList.get(i)), this, databaseNode);
                databaseNode.insert(tb, i);
            }
        }

        getTree().expandPath(new TreePath(databaseNode.getPath()));
    }

    /**
     * Drop a database.
     */
    public final void dropDb(DatabaseNode dbNode) {
        try {
            ConnectionObject conObj = dbNode.getConnectionNode().getUserObject();
            if (conObj.isConnectionNotNull()) {

                // Any answer but Yes, closing the dialog included, aborts through the exception
                // caught below.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null,
                        garvoro.utils.Msg.getMessage("Do you really want to drop database '#'?",
                        dbNode.getUserObject().getName()), "Danger!",
                        JOptionPane.YES_NO_OPTION)) {
                    throw new GarvoRoException("User abort.");
                }

                // Runs only after a Yes answer; the statement is logged before the node is
                // removed.
                SQLCommandResult cmd = SQLUtils.dropDb(conObj, dbNode.getUserObject().getName());
                parentFrame.logGuiSql(cmd);

                // Clearing the database means that the next choice on this connection sees a null
                // remembered database and reports a database change.
                getModel().setCurrentConnection(conObj, null, null);
                getModel().removeNodeFromParent(dbNode);
            } else {
                throw new ConnectionDoesNotExists();
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Repair a table.
     */
    public void repairTb(TableNode tbNode) {
        // Recorded outside the try, so the selection changes even when executeSqlInSqlPane then
        // reports a missing connection.
        getModel().setCurrentConnection(tbNode.getDatabaseNode()
                .getConnectionNode().getUserObject(),
                tbNode.getDatabaseNode().getDatabaseName(),
                tbNode.getUserObject().getName());
        try {
            executeSqlInSqlPane(tbNode.getDatabaseNode().getConnectionNode()
                    .getUserObject(),
                    SQLStringUtils.getRepairTbSql(tbNode.getUserObject().getName()));
        } catch (ConnectionDoesNotExists e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Drop a table.
     */
    public void dropTb(TableNode tableNode) {
        try {
            ConnectionObject conObj = tableNode.getDatabaseNode().getConObj();
            if (conObj.isConnectionNotNull()) {
                String database = tableNode.getDatabaseNode().getUserObject().getName();
                String table = tableNode.getUserObject().getName();

                // Any answer but Yes, closing the dialog included, aborts; the exception is
                // reported through handleException.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(parentFrame,
                        garvoro.utils.Msg.getMessage("Do you really want to drop table '#.#'?",
                        database, table), "Danger!",
                        JOptionPane.YES_NO_OPTION)) {
                    throw new GarvoRoException("User abort.");
                }

                // The selection is recorded only after confirmation, so an aborted drop leaves the
                // previous choice and its flags untouched.
                model.setCurrentConnection(conObj, database, table);

                List<SQLCommandResult> list = new ArrayList<SQLCommandResult>();
                if (conObj.isConnectionNotNull()) {
                    if (model.getCurrentSelection().isDbChanged()) {
                        list.add(SQLUtils.changeDb(conObj, tableNode.getDatabaseNode().getDatabaseName()));
                    }
                    list.add(SQLUtils.dropTb(conObj, tableNode.getUserObject().getName()));
                }
                parentFrame.logGuiSql(list);

                tableNode.getDatabaseNode().removeAllChildren();
                // showTb passes no database name to showTables, so the rebuilt list relies on the
                // database switch made above.
                showTb(conObj, tableNode.getDatabaseNode());

                // Both panes are cleared, since they may still show the dropped table.
                parentFrame.clearTabDescPane();
                parentFrame.clearTabDataPane();
                getModel().nodeStructureChanged(tableNode.getDatabaseNode());
                getTree().expandPath(new TreePath(tableNode.getDatabaseNode().getPath()));
            }

        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        } catch (SQLException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Dump a table.
     */
    public void dumpTb(TableNode tableNode) {
        // The dump names its tables in full, so the current database stays as it is.
        ConnectionObject conObj = tableNode.getDatabaseNode()
                .getConnectionNode().getUserObject();
        // The encoding is derived from the collation the frame reports for the table name. The
        // dialog gets the database and table names, and the current selection is left as it was.
        String database = tableNode.getDatabaseNode().getDatabaseName();
        String table = tableNode.getUserObject().getName();
        String encoding = Util.getEncodingFromCollation(parentFrame.getTableCollation(table));

        DumpTbJDialog tbDump = new DumpTbJDialog(parentFrame, conObj, database, table, encoding);
        tbDump.setVisible(true);
    }

    /**
     * Truncate a table.
     */
    public void truncateTb(TableNode tableNode) {
        try {
            ConnectionObject conObj = tableNode.getDatabaseNode().getConnectionNode().getUserObject();
            if (conObj.isConnectionNotNull()) {
                String database = tableNode.getDatabaseNode().getUserObject().getName();
                String table = tableNode.getUserObject().getName();

                // Any answer but Yes, closing the dialog included, aborts; the exception is
                // reported through handleException.
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(null,
                        garvoro.utils.Msg.getMessage("Do you really want to truncate table '#.#'?",
                        database, table), "Danger!",
                        JOptionPane.YES_NO_OPTION)) {
                    throw new GarvoRoException("User abort.");
                }

                // As in dropTb, the selection is recorded only after a Yes answer.
                model.setCurrentConnection(conObj, database, table);

                List<SQLCommandResult> list = new ArrayList<SQLCommandResult>();
                if (conObj.isConnectionNotNull()) {
                    if (model.getCurrentSelection().isDbChanged()) {
                        list.add(SQLUtils.changeDb(conObj, tableNode.getDatabaseNode().getDatabaseName()));
                    }
                    list.add(SQLUtils.truncateTb(conObj, tableNode.getUserObject().getName()));
                }
                parentFrame.logGuiSql(list);

                // The data pane is refreshed after the statements are logged.
                parentFrame.refreshTabDataPane(conObj);
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Set current connection in model.
     */
    private void setCurrentConnection(ConnectionObject conObj, String database, String table) {
        getModel().setCurrentConnection(conObj, database, table);
    }

    /**
     * Pass current connection object.
     */
    public ConnectionObject getCurrentConnection() {
        return getModel().getCurrentConnection();
    }

    /**
     * Return the status value after catching an event of tree.
     */
    boolean wasConnectionChanged() {
        // Package-private; reports the flag set by the most recent selection recorded in the
        // model.
        return getModel().getCurrentSelection().isConChanged();
    }

    /**
     * Return the status value after catching an event of tree.
     */
    boolean wasDatabaseChanged() {
        return getModel().getCurrentSelection().isDbChanged();
    }

    /**
     * Closing a connection (disconnect, NULL).
     */
    public void disconnect(ConnectionNode conNode) {
        // Disconnection runs as a task in the frame's task panel rather than on the calling
        // thread.
        garvoro.ui.panel.Task<?> dt = new DisconnectTask(conNode, parentFrame, this);
        parentFrame.addTaskPanelAndStart(dt);
    }

    /**
     * Creating a table from tree.
     */
    public void crtTbl() {
        parentFrame.crtTbl();
    }

    /**
     * Creating a table from a database's popup: the wizard preselects that database.
     */
    public void crtTbl(DatabaseNode dbNode) {
        try {
            ConnectionObject conObj = dbNode.getConObj();
            // With a null table, the table flag turns true as well. A failed database switch is
            // reported, and the wizard below still opens because crtTbl() runs after the try.
            setCurrentConnection(conObj, dbNode.getDatabaseName(), null);
            if (conObj.isConnectionNotNull() && wasDatabaseChanged()) {
                parentFrame.beforeRefreshDb();
                parentFrame.logGuiSql(SQLUtils.changeDb(conObj, dbNode.getDatabaseName()));
            }
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
        crtTbl();
    }

    /**
     * Dump a database.
     */
    public void dumpDb(DatabaseNode dbNode) {
        DumpDbJDialog dbDump = new DumpDbJDialog(parentFrame, dbNode.getConnectionNode().getUserObject(), dbNode.getUserObject().getName());
        dbDump.setVisible(true);
    }

    /**
     * Refresh table node only.
     */
    public final void refreshTableNode(TableNode tb) {
        parentFrame.clearTabDataPane();
        refreshTbNode(tb);
    }

    /**
     * Open a wizard for database creation. A connection which is chosen
     * in panel will be used for creating a database.
     */
    public final void openDbWizard() {
        // Uses the connection chosen last in the model. A null or disconnected one is reported as
        // an error, and no wizard opens.
        openDbWizard(getCurrentConnection());
    }

    /**
     * Open a wizard for database creation. A passed as parameter
     * connection will be used for creating a database.
     */
    public final void openDbWizard(final ConnectionObject conObj) {
        try {
            if (conObj == null || !conObj.isConnectionNotNull()) {
                throw new GarvoRoException("Choose connection for new database.");
            }
            // The wizard receives the connection's current name, not the object.
            CreateDbWzrd wz = new CreateDbWzrd(parentFrame, conObj.getCurrentName(), this);
            wz.grabFocusForDbName();

        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /**
     * Manage connections. It means: create, edit, delete
     * connections.
     */
    public final void manageConnections() {
        try {
            // Calling connections dialog
            new ConnectionsJDialog(parentFrame);
        } catch (GarvoRoException e) {
            parentFrame.handleException(e);
        }
    }

    /*
     * Refresh whole connection. Expand nodes
     * after refreshing.
     */
    public final void refresh(ConnectionNode conNode
            , final String newSelectedDatabase) {
        TreeSettings ts = null;

        // Tree settings are saved before disconnecting so they can be put back. If the connection
        // was not live, ts stays null and null is set below. A failed disconnect is logged and the
        // refresh continues.
        if (conNode.getUserObject().isConnectionNotNull()) {
            try {
                ts = conNode.getUserObject().getTreeSettings();
                conNode.getUserObject().disconnect(false);
            } catch (SQLException ex) {
                parentFrame.logErr(ex);
            }
        }

        conNode.removeAllChildren();
        // Notifies the model after removing children, so the view drops the old rows before
        // refreshConnection starts repopulating the branch.
        model.nodeStructureChanged(conNode);

        conNode.getUserObject().setTreeSettings(ts); // No need to erase tree settings
        refreshConnection(conNode, newSelectedDatabase);
    }

    /**
     * Creates database action.
     */
    public DatabaseAction createDbAction(AbstractNode node
            , String title, String actionMethod) {
        return actionFactory.createDbAction(this, node, title, actionMethod);
    }

    /**
     * Creates connection action.
     */
    public ConnectionAction createConAction(AbstractNode node
            , String title, String actionMethod) {
        return actionFactory.createConAction(this, node, title, actionMethod);
    }

    /**
     * Creates table action.
     */
    public TableAction createTbAction(AbstractNode node
            , String title, String actionMethod) {
        return actionFactory.createTbAction(this, node, title, actionMethod);
    }

    public void setDbtree(DbTree tree) {
        this.dbtree = tree;
        tree.registerListener(this);
    }

    public void setModel(DbTreeModel model) {
        this.model = model;
    }

    public boolean isFiltered() {
        return getModel().isFiltered();
    }

    public void logGuiSql(List<SQLCommandResult> sql) {
        parentFrame.logGuiSql(sql);
    }

    public void logError(SQLException ex) {
        parentFrame.logErr(ex);
    }

    public void expandNode(AbstractNode node) {
        getDbTree().expandNode(node);
    }

    public void collapseNode(AbstractNode node) {
        getDbTree().collapseNode(node);
    }

    public void collapseChildNodes(AbstractNode node) {
        // Only direct children are collapsed through the tree; deeper nodes are not visited. A
        // node that allows no children is skipped.
        if (node.getAllowsChildren()) {
            Enumeration children = node.children();
            while(children.hasMoreElements()) {
                collapseNode((AbstractNode)children.nextElement());
            }
        }
    }
}
