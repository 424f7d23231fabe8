/*
 * Dialog that stores a console query as a new SQLmark. The constructor calls init, which builds
 * the empty toolbar, the form and the red status line, then packs and centres the dialog. Create
 * clears the status and runs save, which checks the input, picks the target folder and inserts the
 * mark into the SQLmark tree. It then reloads the main window's SQLmarks menu. A failed check
 * shows its message in the status line and keeps the dialog open.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SQLmarkObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Saves a query from the console as a new SQLmark: name, query, description and the folder it goes
 * into (a selected mark stands for its folder). The caller shows the dialog.
 */
public class AddSqlmarksDialog extends AbstractJDialogWithStatus {

    private final String query;
    private JTextField name;
    private JTextArea val;
    private JTextArea desc;
    private SQLmarkTree markTree;

    public AddSqlmarksDialog(MainJFrame parent, String query) {
        super(parent);
        // This is set before init because createMainPanel, which init calls, fills the query area
        // from this field.
        this.query = query;
        setTitle(UiUtils.localize("addSqlmarksDialog.title"));
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    @Override
    protected void createToolbar() {
    }

    @Override
    protected JPanel createMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        name = new JTextField(20);
        panel.add(UiUtils.createLabel("addSqlmarksDialog.name", name));
        panel.add(name);
        // A null query gives an empty area; otherwise the query is trimmed of surrounding
        // whitespace.
        val = new JTextArea(query == null ? "" : query.trim(), 6, 30);
        val.setLineWrap(true);
        panel.add(UiUtils.createLabel("addSqlmarksDialog.value", val));
        panel.add(new JScrollPane(val));
        desc = new JTextArea(2, 30);
        desc.setLineWrap(true);
        panel.add(UiUtils.createLabel("addSqlmarksDialog.desc", desc));
        panel.add(new JScrollPane(desc));
        markTree = new SQLmarkTree();
        markTree.expandSecondWithChildreen(null);
        markTree.selectExpandNode(markTree.getRoot());
        panel.add(UiUtils.createLabel("addSqlmarksDialog.folder", markTree));
        JScrollPane treeView = new JScrollPane(markTree);
        treeView.setPreferredSize(new Dimension(300, 150));
        panel.add(treeView);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton bCreate = UiUtils.createButton("a.button.create");
        bCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                beforeAction();
                save();
            }
        });
        JButton bCancel = UiUtils.createButton("a.button.cancel");
        bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(bCreate);
        buttons.add(bCancel);
        panel.add(buttons);
        // The panel is added to the content pane here as well as returned, because init ignores
        // the returned value.
        getContentPane().add(panel, BorderLayout.CENTER);
        return panel;
    }

    private void save() {
        // This is null when nothing in the tree is selected, which the first check rejects.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) markTree.getLastSelectedPathComponent();
        try {
            if (node == null) {
                throw new GarvoRoException("Select node for action.");
            }
            // Name and query are trimmed before the emptiness check, so text made only of spaces
            // counts as missing. The description may stay empty.
            if (StringUtil.isNullOrEmtpyString(name.getText().trim())
                    || StringUtil.isNullOrEmtpyString(val.getText().trim())) {
                throw new GarvoRoException("Fill input fields.");
            }
            // The trimmed name is checked, which is the same form that gets stored.
            if (markTree.isUsedName(name.getText().trim())) {
                throw new GarvoRoException("SQLmark name is already used.");
            }
            // For example, with a mark selected inside folder F, the new mark is inserted into F
            // beside it.
            if (!node.getAllowsChildren()) {
                node = (DefaultMutableTreeNode) node.getParent();
            }
            SQLmarkObject mark = new SQLmarkObject();
            mark.setName(name.getText().trim());
            // The query is also passed through trimSqlFromSpaces; the description is only trimmed.
            mark.setValue(SQLStringUtils.trimSqlFromSpaces(val.getText().trim()));
            mark.setDesc(desc.getText().trim());
            markTree.insertItemNode(node, mark);
            // The menu is reloaded only after the insert, so a GarvoRoException thrown before this
            // point leaves the menu as it was and the dialog open.
            getParent().reloadSqlMarksMenu();
            dispose();
        } catch (GarvoRoException ex) {
            handleException(ex);
        }
    }
}
