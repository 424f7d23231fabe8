/*
 * A separate dialog that moves one SQL mark node into another folder. It builds its own
 * SQLmarkTree, finds the counterpart of the passed node in it, and lets the user choose a
 * destination. When Move is confirmed it moves the node in this tree, reloads the parent frame's
 * SQL marks menu, rebuilds the managing dialog's tree through resetTree, and closes. Cancel only
 * closes the dialog.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

public class MoveMarksDialog extends AbstractJDialog {

    /**
     * This tree is a separate instance from the managing dialog's tree, so nodes from that tree
     * cannot be moved here directly.
     */
    private final SQLmarkTree tree = new SQLmarkTree();
    private final DefaultMutableTreeNode selectedNode;
    private final ManageSQLmarksDialog mngMarkJdial;

    public MoveMarksDialog(MainJFrame parent, DefaultMutableTreeNode selectedNode,
            ManageSQLmarksDialog mngSQLmarksJdial, Properties prop) {
        super(parent);
        // The passed node belongs to the managing dialog's tree, so its counterpart here is found
        // by user object, and that counterpart is what gets moved.
        this.selectedNode = tree.findNode(selectedNode.getUserObject());
        this.mngMarkJdial = mngSQLmarksJdial;

        JPanel mainPanel = new JPanel(new BorderLayout());

        // scrollPane
        tree.expandPath(new TreePath(tree.getRoot()));
        JScrollPane scrollPane = new JScrollPane(tree);
        mainPanel.add(scrollPane, BorderLayout.NORTH);

        // button
        JPanel buttonBasePanel = new JPanel();
        JButton actionButton = new JButton("Move");
        actionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveToFolder();
            }
        });
        buttonBasePanel.add(actionButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        buttonBasePanel.add(cancelButton);

        mainPanel.add(buttonBasePanel, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().setSize(new Dimension(200, 50));
        // pack sizes the window from the preferred sizes of the tree and the button row.
        pack();
    }

    public void moveToFolder() {
        DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        if (folderNode != null) {
            // When a mark is chosen as the destination, the folder holding that mark is used
            // instead.
            if (!folderNode.getAllowsChildren()) {
                folderNode = (DefaultMutableTreeNode) folderNode.getParent();
            }
            // The move is rejected when the destination is the node's current parent, because
            // nothing would change, or when the destination is the selected folder itself. For
            // example, choosing another mark in the same folder resolves to that parent and is
            // rejected.
            if (!folderNode.equals(selectedNode.getParent())
                    && !(folderNode.getAllowsChildren() && selectedNode
                    .equals(folderNode))) {
                try {
                    tree.moveNode(selectedNode, folderNode);
                    getParent().reloadSqlMarksMenu();
                    // After the move, resetTree rebuilds the managing dialog's separate tree so it
                    // shows the change.
                    mngMarkJdial.resetTree();
                    dispose();
                } catch (GarvoRoException ex) {
                    handleException(ex);
                }
            } else {
                handleException("Destination is the same. Select different one.");
            }
        } else {
            handleException("Select node for action.");
        }
    }
}
