/*
 * Shows the connections read from the connections XML as a Swing tree of connection, database and
 * table nodes. It is backed by a DbTreeModel that holds the connection map, the filter and the
 * current selection. init and refreshTree read the file into that map, keyed by each connection's
 * current name, and rebuildTree then creates every node again from the map and reapplies expansion
 * from each connection's tree settings. The controller gets the model and this tree in the
 * constructor, while registerListener must be called separately to route selection, mouse and
 * expansion events to it.
 */
package garvoro.ui.dbtree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.dom.Result;
import garvoro.cmd.sql.dom.ResultMessage;
import garvoro.cmd.sql.dom.ResultMessageSeverity;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.ui.dbtree.node.AbstractNode;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.TreeFilter;

/**
 * Tree of the configured connections (from FileConst.CONNECTIONS_XML), their databases and
 * tables. Nodes hold the model's own connection objects; the model's filter decides which
 * databases and tables are shown.
 */
public class DbTree extends JTree implements IDbTree {

    /**
     * Every node built here is given this controller, so the nodes' popup actions and the report
     * method reach the same parent frame.
     */
    private final DbTreeController controller;

    public DbTree(DbTreeController controller) throws GarvoRoException {
        super(new DbTreeModel());
        this.controller = controller;
        // With the root hidden and root handles shown, the connections look like top-level
        // entries. Single selection keeps at most one selected node.
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The controller is wired to the model and this tree before any connection is loaded; init
        // fills the model later.
        controller.setModel(getModel());
        controller.setDbtree(this);
    }

    @Override
    public DbTreeModel getModel() {
        return (DbTreeModel) super.getModel();
    }

    public void registerListener(DbTreeController listener) {
        addTreeSelectionListener(listener);
        addMouseListener(listener);
        addTreeExpansionListener(listener);
    }

    /**
     * A failed read is never thrown from here. It becomes an ERROR message whose # is filled with
     * the exception's text. The tree is still rebuilt, then with no connections, because
     * loadConnections cleared the map before reading.
     */
    public IResult<ConnectionNode> init() throws GarvoRoException {
        IResult<ConnectionNode> result = new Result<ConnectionNode>();
        try {
            loadConnections();
        } catch (GarvoRoException e) {
            result.addMessage(new ResultMessage("Connections could not be read: #", ResultMessageSeverity.ERROR,
                    e.getMessage()));
        }
        rebuildTree();
        return result;
    }

    /**
     * Reads the connections in the format ConnectionTreeToDoc writes; a missing file means none.
     */
    private void loadConnections() throws GarvoRoException {
        // The map is cleared first, so connections no longer in the file disappear on reload, and
        // a read error leaves no connections.
        getModel().getConnections().clear();
        Document doc = CommandFasade.getInstance().loadDocument(FileConst.CONNECTIONS_XML);
        if (doc == null) {
            return;
        }
        NodeList items = doc.getDocumentElement().getElementsByTagName("ITEM");
        // Each connection's serial number is the position of its ITEM in document order, so the
        // third ITEM gets 2. getElementsByTagName finds ITEM and ATRIBUTE elements at any depth
        // below the element it is called on.
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            ConnectionObject conObj = new ConnectionObject();
            conObj.setSerialNumber(i);
            conObj.setAlias(item.getAttribute("alias"));
            conObj.setServer(item.getAttribute("server"));
            conObj.setPort(item.getAttribute("port"));
            conObj.setLogin(item.getAttribute("login"));
            conObj.setComment(item.getAttribute("comment"));
            NodeList attrs = item.getElementsByTagName("ATRIBUTE");
            for (int j = 0; j < attrs.getLength(); j++) {
                Element attr = (Element) attrs.item(j);
                conObj.addAttribute(attr.getAttribute("propertyName"), attr.getAttribute("propertyValue"));
            }
            useStoredPsswd(conObj);
            // Entries are keyed by current name, so a later ITEM with the same name takes the
            // place of an earlier one under that key.
            getModel().getConnections().put(conObj.getCurrentName(), conObj);
        }
    }

    /**
     * A password stored in configs/psswds.properties is taken as the connection's password, so
     * connecting does not ask for one.
     */
    public static void useStoredPsswd(ConnectionObject conObj) {
        // Does nothing when a decoded password is already present, so a password typed in this
        // session is kept. Only a connection that has a password for encoding gets one decoded.
        if (!conObj.hasDecodedPsswd() && conObj.hasPasswordForEncoding()) {
            conObj.setDecodedPsswd(CommandFasade.getInstance().decodePsswd(false, conObj.getPassword()).toCharArray());
        }
    }

    /**
     * Builds all connection nodes again from the model and restores their expansion.
     */
    public void rebuildTree() {
        // All nodes are discarded and created anew. The ConnectionObjects they wrap are the
        // model's own objects and survive the rebuild.
        getModel().getRoot().removeAllChildren();
        List<ConnectionNode> nodes = new ArrayList<ConnectionNode>();
        for (ConnectionObject conObj : getModel().getConnections().values()) {
            ConnectionNode cn = new ConnectionNode(conObj, controller);
            nodes.add(cn);
            getModel().getRoot().add(cn);
            fillConnectionNode(cn);
        }
        // One structure change is fired for the root after all connections are added. Expansion
        // runs only after that, because expandPath needs paths the tree already knows.
        getModel().nodeStructureChanged(getModel().getRoot());
        for (ConnectionNode cn : nodes) {
            restoreExpansion(cn, false);
        }
    }

    /**
     * Shows the loaded databases (and tables) of one connection node.
     */
    public void showConnection(ConnectionNode cn, boolean expand) {
        // Only this connection's children are rebuilt; the other connection nodes keep their nodes
        // and expansion.
        fillConnectionNode(cn);
        getModel().nodeStructureChanged(cn);
        restoreExpansion(cn, expand);
    }

    private void fillConnectionNode(ConnectionNode cn) {
        cn.removeAllChildren();
        ConnectionObject conObj = cn.getUserObject();
        // The model's filter is run on a one-entry map holding only this connection, and the
        // filtered entry is taken back under the same name. Its database and table lists decide
        // which nodes appear.
        ConnectionObject filtered = new TreeFilter(getModel().getFilter())
                .filter(Collections.singletonMap(conObj.getCurrentName(), conObj)).get(conObj.getCurrentName());
        for (Database dbF : filtered.getDatabases()) {
            // indexOf finds, through Database.equals, the unfiltered Database matching the
            // filtered one, so the database node wraps the model's own object. The table nodes
            // wrap the tables of the filtered result.
            Database db = conObj.getDatabases().get(conObj.getDatabases().indexOf(dbF));
            DatabaseNode dn = new DatabaseNode(db, controller, cn);
            cn.add(dn);
            for (Table tb : dbF.getTables()) {
                dn.add(new TableNode(tb, controller, dn));
            }
        }
    }

    /**
     * Expands a connection node with databases shown when asked or as its tree settings say, then
     * its databases as the settings say; while filtered, every such node with children.
     */
    private void restoreExpansion(ConnectionNode cn, boolean expand) {
        // Example: a connection with databases, with expand false, no active filter and the
        // connection not marked as expanded, returns here unexpanded. A connection without
        // children is never expanded.
        if (cn.getChildCount() == 0
                || !(expand || getModel().isFiltered() || cn.getUserObject().isConnectionExpanded())) {
            return;
        }
        expandNode(cn);
        Enumeration<?> dbs = cn.children();
        while (dbs.hasMoreElements()) {
            DatabaseNode dn = (DatabaseNode) dbs.nextElement();
            // A database node is expanded when the connection's settings record it by name, or,
            // while a filter is active, when it shows any tables.
            if (cn.getUserObject().isDatabaseExpanded(dn.getDatabaseName())
                    || (getModel().isFiltered() && dn.getChildCount() > 0)) {
                expandNode(dn);
            }
        }
    }

    /**
     * Puts an exception of a background tree task into the error log, on the event thread.
     */
    public void report(final Exception ex) {
        // The exception comes from a background task, so it is handed to the frame later on the
        // event dispatch thread, where Swing components must be used.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                controller.getParentFrame().handleException(ex);
            }
        });
    }

    public ConnectionObject getObjFromConnections(ConnectionNode cn) {
        // The model's object is looked up by the node's current name; the result is null when the
        // map has no entry under that name.
        return getModel().getConnections().get(cn.getUserObject().getCurrentName());
    }

    public void expandNode(AbstractNode node) {
        expandPath(new TreePath(node.getPath()));
    }

    public void collapseNode(AbstractNode node) {
        collapsePath(new TreePath(node.getPath()));
    }

    public ConnectionObject getCurrentConnection() {
        return getModel().getCurrentConnection();
    }

    public boolean isSomethingConnected() {
        for (ConnectionObject conObj : getModel().getConnections().values()) {
            // Returns true at the first connection that reports isConnectionNotNull; false when
            // none does or there are no connections.
            if (conObj.isConnectionNotNull()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every connection (forgetting typed passwords) and removes their databases from the
     * tree; no connection is current then.
     */
    public void disconnectAll() throws GarvoRoException {
        // A failed disconnect does not stop the loop, so every connection is tried. Only the last
        // SQLException is kept, and it is thrown wrapped after the tree has been rebuilt.
        SQLException error = null;
        for (ConnectionObject conObj : getModel().getConnections().values()) {
            try {
                conObj.disconnect(true);
            } catch (SQLException e) {
                error = e;
            }
            // After disconnect(true), a stored password is decoded again, so the next connect can
            // still go ahead without asking.
            useStoredPsswd(conObj);
        }
        // The current selection is cleared before rebuilding, so no node of the discarded tree
        // stays current.
        getModel().clearCurrentSelection();
        rebuildTree();
        if (error != null) {
            throw new GarvoRoException(error);
        }
    }

    public void refreshTree() throws GarvoRoException {
        // Replaces the in-memory connections with those in the file, then rebuilds. Unlike init, a
        // read error is thrown here, after the map has already been cleared.
        loadConnections();
        rebuildTree();
    }

    public void refreshTreeAfterTableCreation(ConnectionObject conObj, String db, String tb) {
        controller.refreshTreeAfterTableCreation(conObj, db, tb);
    }

    public int getConnCount() {
        return getModel().getConnections().size();
    }
}
