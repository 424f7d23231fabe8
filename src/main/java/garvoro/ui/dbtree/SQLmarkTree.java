/*
 * Stores and edits SQLmarks as a Swing tree backed by the marks XML file. loadMarks builds the
 * nodes recursively, reading FOLDER elements as folders and any other element as a mark. Every
 * edit goes through the DefaultTreeModel, which updates the view, and then save writes the whole
 * root back through FileUtils. The model asks nodes whether they allow children, so
 * getAllowsChildren, not the child count, tells a folder from a mark, and an empty folder still
 * shows as a folder.
 */
package garvoro.ui.dbtree;

import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.SQLmarkObject;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * Tree of the stored SQLmarks. Folders are nodes that allow children and hold their name as a
 * String; marks are leaves holding an SQLmarkObject. Each tree loads the marks file when built and
 * writes the whole tree back after every change.
 */
public class SQLmarkTree extends JTree {

    /**
     * Also the root's user object, so isUsedName counts it as a taken name.
     */
    private static final String ROOT_NAME = "SQLmarks";

    public SQLmarkTree() {
        this(false);
    }

    /**
     * @param foldersOnly true leaves the marks out, for picking a target folder
     */
    public SQLmarkTree(boolean foldersOnly) {
        DefaultMutableTreeNode root;
        try {
            // A load error does not fail construction: the tree starts empty and the message is
            // shown in a dialog.
            root = loadMarks(foldersOnly);
        } catch (GarvoRoException ex) {
            root = new DefaultMutableTreeNode(ROOT_NAME, true);
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // With asksAllowsChildren set to true, folders without children are drawn as folders, not
        // leaves.
        setModel(new DefaultTreeModel(root, true));
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     * Reads the marks file into a new root node; a missing file gives an empty root.
     */
    public static DefaultMutableTreeNode loadMarks(boolean foldersOnly) throws GarvoRoException {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ROOT_NAME, true);
        Document doc = CommandFasade.getInstance().loadDocument(FileConst.SQLMARKS_XML);
        if (doc != null) {
            addChildren(root, doc.getDocumentElement(), foldersOnly);
        }
        return root;
    }

    /**
     * Recurses into each FOLDER element. Every other element becomes a mark built from its id, val
     * and desc attributes. With foldersOnly, marks are left out, but folders nested in folders are
     * still read.
     */
    private static void addChildren(DefaultMutableTreeNode parent, Element elem, boolean foldersOnly) {
        NodeList list = elem.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            // Text and comment nodes between elements, such as whitespace, are skipped.
            if (!(n instanceof Element)) {
                continue;
            }
            Element child = (Element) n;
            if ("FOLDER".equals(child.getTagName())) {
                DefaultMutableTreeNode folder = new DefaultMutableTreeNode(child.getAttribute("id"), true);
                parent.add(folder);
                addChildren(folder, child, foldersOnly);
            } else if (!foldersOnly) {
                SQLmarkObject mark = new SQLmarkObject();
                mark.setName(child.getAttribute("id"));
                mark.setValue(child.getAttribute("val"));
                mark.setDesc(child.getAttribute("desc"));
                parent.add(new DefaultMutableTreeNode(mark, false));
            }
        }
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) getModel().getRoot();
    }

    private DefaultTreeModel model() {
        return (DefaultTreeModel) getModel();
    }

    private void save() throws GarvoRoException {
        // Writes the whole tree on each call. When writing fails, the model has already changed
        // and the GarvoRoException reaches the caller.
        FileUtils.updateChangesToXmlSqlmarks(getRoot(), FileConst.SQLMARKS_XML);
    }

    /**
     * Expands the given node (the root when null) and its child folders.
     */
    public void expandSecondWithChildreen(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode start = node == null ? getRoot() : node;
        expandPath(new TreePath(start.getPath()));
        // Only one level below the start node is expanded; deeper folders keep their current
        // state.
        for (int i = 0; i < start.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) start.getChildAt(i);
            if (child.getAllowsChildren()) {
                expandPath(new TreePath(child.getPath()));
            }
        }
    }

    /**
     * The node whose user object equals userObj, or null.
     */
    public DefaultMutableTreeNode findNode(Object userObj) {
        // The search is breadth first from the root, so the shallowest match, and then the first
        // among siblings, is returned. For marks, the match depends on SQLmarkObject.equals.
        Enumeration<?> e = getRoot().breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject().equals(userObj)) {
                return n;
            }
        }
        return null;
    }

    /**
     * True when a folder, a mark or the root already has this name.
     */
    public boolean isUsedName(String name) {
        Enumeration<?> e = getRoot().breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            // A mark is compared by its name, a folder or the root by its String. The comparison
            // is case sensitive, so "Sel" and "sel" are different names.
            String used = o instanceof SQLmarkObject ? ((SQLmarkObject) o).getName() : (String) o;
            if (name.equals(used)) {
                return true;
            }
        }
        return false;
    }

    public DefaultMutableTreeNode insertItemNode(DefaultMutableTreeNode folder, SQLmarkObject mark)
            throws GarvoRoException {
        return insert(folder, new DefaultMutableTreeNode(mark, false));
    }

    public void editItemNode(DefaultMutableTreeNode node, SQLmarkObject mark) throws GarvoRoException {
        edit(node, mark);
    }

    public DefaultMutableTreeNode insertFolderNode(DefaultMutableTreeNode parent, String name)
            throws GarvoRoException {
        return insert(parent, new DefaultMutableTreeNode(name, true));
    }

    public DefaultMutableTreeNode editFolderNode(DefaultMutableTreeNode node, String name)
            throws GarvoRoException {
        return edit(node, name);
    }

    private DefaultMutableTreeNode insert(DefaultMutableTreeNode parent, DefaultMutableTreeNode node)
            throws GarvoRoException {
        // The node is appended as the last child. insertNodeInto fires the insert event, so the
        // view shows the node before the file is written.
        model().insertNodeInto(node, parent, parent.getChildCount());
        save();
        return node;
    }

    private DefaultMutableTreeNode edit(DefaultMutableTreeNode node, Object userObject) throws GarvoRoException {
        // The user object is replaced in place, so the node keeps its position and children;
        // nodeChanged redraws it.
        node.setUserObject(userObject);
        model().nodeChanged(node);
        save();
        return node;
    }

    /**
     * Selects the node, expands it when it is a folder and scrolls to it.
     */
    public void selectExpandNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        if (node.getAllowsChildren()) {
            expandPath(path);
        }
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    public void mvUp(DefaultMutableTreeNode node) throws GarvoRoException {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // Example: a node at index 2 is removed and inserted again at index 1. At index 0 nothing
        // moves and nothing is written.
        int index = parent.getIndex(node);
        if (index > 0) {
            model().removeNodeFromParent(node);
            model().insertNodeInto(node, parent, index - 1);
            save();
        }
    }

    public void mvDown(DefaultMutableTreeNode node) throws GarvoRoException {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        int index = parent.getIndex(node);
        // The last child stays where it is, and nothing is written.
        if (index < parent.getChildCount() - 1) {
            model().removeNodeFromParent(node);
            model().insertNodeInto(node, parent, index + 1);
            save();
        }
    }

    /**
     * Moves the node to the end of the target folder; a mark as target means its folder.
     */
    public void moveNode(DefaultMutableTreeNode moved, DefaultMutableTreeNode target) throws GarvoRoException {
        DefaultMutableTreeNode folder = target.getAllowsChildren() ? target
                : (DefaultMutableTreeNode) target.getParent();
        // Rejects a target folder that is the moved node itself or lies inside it, because
        // inserting it there would cut the subtree off from the root. A mark dropped on itself
        // passes this check and moves to the end of its own folder.
        if (moved.isNodeDescendant(folder)) {
            throw new GarvoRoException("Destination is the same. Select different one.");
        }
        model().removeNodeFromParent(moved);
        // Always appends, so a move within the same folder puts the node last.
        model().insertNodeInto(moved, folder, folder.getChildCount());
        save();
    }

    public void deleteNode(DefaultMutableTreeNode node) throws GarvoRoException {
        // The node's whole subtree is removed with it and is then missing from the written file.
        model().removeNodeFromParent(node);
        save();
    }
}
