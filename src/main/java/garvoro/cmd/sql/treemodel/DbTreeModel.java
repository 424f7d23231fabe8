package garvoro.cmd.sql.treemodel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.CurrentSelection;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.utils.StringUtil;

/**
 * Model of the database tree: the configured connections (keyed by current name, in file order),
 * the current selection and the filter the tree is shown with.
 */
public class DbTreeModel extends DefaultTreeModel {

    private final Map<String, ConnectionObject> connections = new LinkedHashMap<String, ConnectionObject>();

    private CurrentSelection currentSelection = new CurrentSelection();

    private TreeSearchFilter filter = null;

    public DbTreeModel() {
        super(new DefaultMutableTreeNode(), true);
    }

    @Override
    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) super.getRoot();
    }

    /**
     * A removed database node (a dropped database) also leaves its connection's database list.
     */
    @Override
    public void removeNodeFromParent(MutableTreeNode node) {
        if (node instanceof DatabaseNode) {
            ((DatabaseNode) node).getConObj().removeFromDatabases(((DatabaseNode) node).getUserObject());
        }
        super.removeNodeFromParent(node);
    }

    public Map<String, ConnectionObject> getConnections() {
        return connections;
    }

    public CurrentSelection getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentConnection(ConnectionObject conObj, String db, String tb) {
        currentSelection.setCurrentConnection(conObj, db, tb);
    }

    public void setCurrentConnection(ConnectionObject conObj, String db) {
        setCurrentConnection(conObj, db, null);
    }

    /**
     * No connection is current any more (all were closed or reloaded).
     */
    public void clearCurrentSelection() {
        currentSelection = new CurrentSelection();
    }

    public ConnectionObject getCurrentConnection() {
        return currentSelection.getCurrentConnObj();
    }

    /**
     * The filter in use, or null when the tree is not filtered (no filter, a clear one or one
     * without text).
     */
    public TreeSearchFilter getFilter() {
        return isFiltered() ? filter : null;
    }

    public void setFilter(TreeSearchFilter filter) {
        this.filter = filter;
    }

    public boolean isFiltered() {
        return filter != null && !filter.isClear() && !StringUtil.isNullOrEmtpyString(filter.getFilterText());
    }
}
