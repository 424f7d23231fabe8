/*
 * A dialog for managing SQL marks, shown as a scrollable SQLmarkTree with a toolbar above it and
 * edit panels added only while an operation is in progress. Most operations take two steps: a
 * prepare method stores an Action, disables the toolbar (and for edit or move the tree), and opens
 * a panel. Then a second call validates the panel input, changes markTree, reloads the parent
 * frame's SQL marks menu and calls closePanel to restore the layout. Move up, move down and delete
 * act at once on the selection. Failures are raised as GarvoRoException and shown through
 * handleException.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SQLmarkObject;
import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SQLmarkPanel;
import garvoro.ui.toolbar.SqlmarksMngToolbar;
import garvoro.utils.StringUtil;

public class ManageSQLmarksDialog extends AbstractJDialogWithStatus {

    private SQLmarkTree markTree;
    private JScrollPane treeView;
    private SqlmarksMngToolbar toolbar;
    private SQLmarkPanel sqlMarkPanel;
    private SQLmarkPanel folderPanel;
    private JPanel mainPanel;

    /**
     * Records which operation the open panel belongs to, so the shared confirm methods can choose
     * between insert, copy and edit. closePanel does not clear it, so it keeps its last value
     * until the next prepare call.
     */
    private Action action;

    /**
     * pack runs after init so the window is sized to the toolbar and tree that init builds.
     */
    public ManageSQLmarksDialog(MainJFrame parent) {
        super(parent);
        init();
        pack();
    }

    @Override
    protected void createToolbar() {
        toolbar = new SqlmarksMngToolbar(this);
        getContentPane().add(toolbar, BorderLayout.NORTH);
    }

    @Override
    protected JPanel createMainPanel() {
        // treeView has to exist before it is added to mainPanel below.
        prepareTreeView();

        mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(treeView, BorderLayout.CENTER);
        // The panel is added to the content pane here and also returned to the caller.
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        return mainPanel;
    }

    private void prepareTreeView() {
        markTree = new SQLmarkTree();
        markTree.expandSecondWithChildreen(null);
        treeView = new JScrollPane(markTree);
    }

    /**
     * Replaces the tree with a newly built SQLmarkTree in a new scroll pane. MoveMarksDialog calls
     * this after it moves a node in its own tree instance. revalidate makes the layout pick up the
     * removed and added component.
     */
    public void resetTree() {
        mainPanel.remove(treeView);
        prepareTreeView();
        mainPanel.add(treeView, BorderLayout.CENTER);
        mainPanel.revalidate();
        repaint();
    }

    private void updateSqlMarksMenu() throws GarvoRoException {
        getParent().reloadSqlMarksMenu();
    }

    private void setEnabledNodes(boolean enabled) {
        // A disabled tree stops the selection from changing while an edit or move panel refers to
        // the selected node.
        markTree.setEnabled(enabled);
        markTree.repaint();
    }

    /**
     * Confirms the SQL mark panel. For edit, the selected node itself is replaced. For insert or
     * copy, the new mark goes under the selected folder, or under the parent when a mark is
     * selected. The new or edited node is then selected and expanded.
     */
    public void createOrModifySQLmark() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        try {
            checkIfNullNode(node);
            checkMarkInputFields();
            // Insert or copy with a mark selected moves the target up to that mark's folder,
            // because only folders accept children.
            if (!node.getAllowsChildren()
                    && !Action.EDIT.equals(getAction())) {
                node = (DefaultMutableTreeNode) node.getParent();
            }
            if (Action.EDIT.equals(getAction())) {
                SQLmarkObject markObj = (SQLmarkObject) node.getUserObject();
                // Passing the original name lets an unchanged name pass. Editing "q1" and keeping
                // "q1" skips the lookup, while renaming it to "q2" checks that "q2" is free.
                checkUsedName(sqlMarkPanel.getFieldValueName(), markObj.getName());
                markTree.editItemNode(node, sqlMarkPanel.getSQLmarkObject());
                updateSqlMarksMenu();
            } else {
                checkUsedName(sqlMarkPanel.getFieldValueName(), null);
                // node now refers to the inserted node, so the selection below lands on the new
                // mark and not on its folder.
                node = markTree.insertItemNode(node, sqlMarkPanel.getSQLmarkObject());
                updateSqlMarksMenu();
            }
            markTree.selectExpandNode(node);
            closePanel();
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    private void checkUsedName(String inputName, String origName) throws GarvoRoException {
        // The tree lookup is skipped only when an original name is given and equals the input.
        // Every insert (origName null) and every rename is checked.
        if ((origName != null && !inputName.equals(origName)) || origName == null) {
            if (markTree.isUsedName(inputName)) {
                throw new GarvoRoException("SQLmark name is already used.");
            }
        }
    }

    private DefaultMutableTreeNode findNode(DefaultMutableTreeNode node) {
        // Maps a node from another SQLmarkTree to the node in markTree that holds an equal user
        // object, since node instances are not shared between trees.
        return markTree.findNode(node.getUserObject());
    }

    protected void showSqlMarkPanel(DefaultMutableTreeNode node) {
        // Opens the panel for an existing mark, used by both edit and copy. pack grows the dialog
        // to fit the panel on the east side.
        sqlMarkPanel = new SQLmarkPanel(this, node, SQLmarkPanel.PanelView.SQLITEM);
        getContentPane().add(sqlMarkPanel, BorderLayout.EAST);
        pack();
        repaint();
        sqlMarkPanel.grabFocusForName();
    }

    protected void showSqlMarkPanel(String name) {
        // Opens the panel from a name string. prepareActionInsertSqlMark passes query text here,
        // so a new mark can start from that text.
        sqlMarkPanel = new SQLmarkPanel(this, name);
        getContentPane().add(sqlMarkPanel, BorderLayout.EAST);
        pack();
        repaint();
        sqlMarkPanel.grabFocusForName();
    }

    private void showMoveNodePanel(DefaultMutableTreeNode node) {
        // Unlike the other panels, this one does not grab focus for a name field.
        sqlMarkPanel = new SQLmarkPanel(this, node, SQLmarkPanel.PanelView.MOVETOTREE);
        getContentPane().add(sqlMarkPanel, BorderLayout.EAST);
        pack();
        repaint();
    }

    public void prepareActionNewFolder() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        if (node != null) {
            // A new folder is created inside the selected folder, or beside a selected mark. The
            // tree stays enabled during this.
            if (!node.getAllowsChildren()) {
                node = (DefaultMutableTreeNode) node.getParent();
            }
            setAction(Action.INSERT);
            toolbar.setEnabledItems(false);
            showFolderPanel(node);
        } else {
            handleException("Select node for action.");
        }
    }

    public void prepareActionInsertSqlMark(String queryText) {
        // The action is set before the selection is checked, so it stays INSERT even when the
        // "Select node" error is shown.
        setAction(Action.INSERT);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        if (node != null) {
            enableToolbarItems(false);
            showSqlMarkPanel(queryText);
        } else {
            handleException("Select node for action.");
        }
    }

    protected void enableToolbarItems(boolean enable) {
        if (toolbar != null) {
            toolbar.setEnabledItems(enable);
        }
    }

    public void prepareActionEditNode() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        // The root cannot be edited. The tree is disabled so the selection stays on the edited
        // node until closePanel turns it back on.
        if (node != null && !node.isRoot()) {
            setAction(Action.EDIT);
            setEnabledNodes(false);
            toolbar.setEnabledItems(false);
            if (!node.getAllowsChildren()) {
                showSqlMarkPanel(node);
            } else {
                showFolderPanel(node);
            }
        } else {
            handleException("Select node for action.");
        }
    }

    public void prepareActionCopyNode() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        // Unlike edit, copy leaves the tree enabled. The node selected when the copy is confirmed
        // becomes the destination.
        if (node != null && !node.isRoot()) {
            setAction(Action.COPY);
            toolbar.setEnabledItems(false);
            if (!node.getAllowsChildren()) {
                showSqlMarkPanel(node);
            } else {
                showFolderPanel(node);
            }
        } else {
            handleException("Select node for action.");
        }
    }

    private void showFolderPanel(DefaultMutableTreeNode node) {
        folderPanel = new SQLmarkPanel(this, node, SQLmarkPanel.PanelView.FOLDER);
        // The folder panel sits above the tree inside mainPanel, while the mark panel goes east of
        // the content pane. closePanel removes each from its own container.
        mainPanel.add(folderPanel, BorderLayout.NORTH);
        pack();
        repaint();
        folderPanel.grabFocusForName();
    }

    public void prepareActionMoveSelectedNode() {
        setAction(Action.MOVE);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        // The root cannot be moved. The tree stays disabled until closePanel runs after a
        // successful move.
        if (node != null && !node.isRoot()) {
            toolbar.setEnabledItems(false);
            markTree.setEnabled(false);
            showMoveNodePanel(node);
        } else {
            handleException("Select node for action.");
        }
    }

    public void closePanel() {
        // At most one panel is removed per call, and the mark panel is checked first. Both the
        // toolbar and the tree are turned back on whatever operation opened the panel.
        if (sqlMarkPanel != null) {
            getContentPane().remove(sqlMarkPanel);
            sqlMarkPanel = null;
        } else if (folderPanel != null) {
            mainPanel.remove(folderPanel);
            folderPanel = null;
        }
        toolbar.setEnabledItems(true);
        if (!markTree.isEnabled()) {
            markTree.setEnabled(true);
        }
        clearStatus();
        pack();
        repaint();
    }

    public void actionCreateOrModifyFolder() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        // A selected mark is replaced by its folder, so a folder action always targets a folder
        // node.
        if (node != null && !node.getAllowsChildren()) {
            node = (DefaultMutableTreeNode) node.getParent();
        }
        try {
            // For edit, the folder's user object is read as its String name so an unchanged name
            // passes the uniqueness check. Insert and copy pass null, so the name is always looked
            // up.
            checkInputFields(node, Action.EDIT.equals(getAction()) ? (String) node
                    .getUserObject() : null);
            DefaultMutableTreeNode nodeNew = null;
            // Copy takes the same path as insert: a new folder with the entered name is created
            // under the target node.
            if (Action.INSERT.equals(getAction())
                    || Action.COPY.equals(getAction())) {
                nodeNew = markTree.insertFolderNode(node, folderPanel
                        .getFieldValueName());
            } else {
                nodeNew = markTree.editFolderNode(node, folderPanel
                        .getFieldValueName());
            }
            updateSqlMarksMenu();
            closePanel();
            // Selection happens after closePanel, which has already turned the tree back on.
            markTree.selectExpandNode(nodeNew);
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    public void actionNodeMoveUp() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        if (node != null && !node.isRoot()) {
            try {
                // The node is reselected after the move so it stays highlighted at its new
                // position.
                markTree.mvUp(node);
                updateSqlMarksMenu();
                markTree.selectExpandNode(node);
            } catch (GarvoRoException ex) {
                handleException(ex);
            }
        } else {
            handleException("Select node for action.");
        }
    }

    public void actionNodeMoveDown() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        if (node != null && !node.isRoot()) {
            try {
                markTree.mvDown(node);
                updateSqlMarksMenu();
                markTree.selectExpandNode(node);
            } catch (GarvoRoException ex) {
                handleException(ex);
            }
        } else {
            handleException("Select node for action.");
        }
    }

    public void actionMoveNode(DefaultMutableTreeNode movedNode, SQLmarkTree tree) {
        // The destination comes from the tree the caller passes, not from markTree.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        try {
            checkIfNullNode(node);
            if (tree.getLastSelectedPathComponent() == null) {
                throw new GarvoRoException("Select node for action.");
            }
            // The destination is mapped into markTree by user object before moving. The move is
            // rejected when no match exists or when the destination holds the same user object as
            // the moved node.
            node = findNode(node);
            if (node == null || movedNode.getUserObject().equals(node.getUserObject())) {
                throw new GarvoRoException("Select node for action.");
            }
            markTree.moveNode(movedNode, node);
            updateSqlMarksMenu();
            markTree.selectExpandNode(movedNode);
            closePanel();
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    public void actionDeleteSelectedNode() {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
            checkBeforeDelete(node);
            // The node and menu change only when Yes is chosen. Closing the confirmation or
            // choosing No leaves everything unchanged.
            if (JOptionPane.showConfirmDialog(this, "Do you realy want to delete the node?", "Danger!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                markTree.deleteNode(node);
                updateSqlMarksMenu();
            }
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }

    // check input fields
    private void checkInputFields(DefaultMutableTreeNode node, String originalName) throws GarvoRoException {
        // The checks run in order: a node is selected, the fields are filled, then the name is
        // unique. The name comes from the folder panel only when no mark panel is open.
        checkIfNullNode(node);
        checkMarkInputFields();
        if (sqlMarkPanel == null && folderPanel != null) {
            checkUsedName(folderPanel.getFieldValueName(), originalName);
        } else {
            checkUsedName(sqlMarkPanel.getFieldValueName(), originalName);
        }
    }

    // check if selected node is null
    private void checkIfNullNode(DefaultMutableTreeNode node) throws GarvoRoException {
        if (node == null) {
            throw new GarvoRoException("Select node for action.");
        }
    }

    // check input fields for sqlMark
    private void checkMarkInputFields() throws GarvoRoException {
        // A mark needs both a name and a value, while a folder needs only a name. With no panel
        // open, nothing is checked.
        if (sqlMarkPanel != null) {
            if (StringUtil.isNullOrEmtpyString(sqlMarkPanel.getFieldValueName())
                    || StringUtil.isNullOrEmtpyString(sqlMarkPanel.getFieldValueValue())) {
                throw new GarvoRoException("Fill input fields.");
            }
        } else if (folderPanel != null) {
            if (StringUtil.isNullOrEmtpyString(folderPanel.getFieldValueName())) {
                throw new GarvoRoException("Fill input fields.");
            }
        }
    }

    private void checkBeforeDelete(DefaultMutableTreeNode node) throws GarvoRoException {
        // The root is never deletable, and a missing selection gives the same message.
        if (node == null || node.isRoot()) {
            throw new GarvoRoException("Select node for action.");
        }
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
