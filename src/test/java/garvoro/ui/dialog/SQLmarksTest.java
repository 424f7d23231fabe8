/*
 * Exercises SQLmarks, named SQL snippets kept in a tree of folders, through the add dialog, the
 * manage dialog and the main menu. Each test deletes the marks file first and seeds marks through
 * a new SQLmarkTree. As the assertions show, a SQLmarkTree built later reflects what the dialogs
 * saved, so the tree is read from and written to that file. Two dump helpers turn the tree and the
 * menu into compact strings, so one assertion can compare a whole structure. Buttons are found by
 * label and clicked on the event thread, and outcomes are read from each dialog's status text.
 */
package garvoro.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.sql.SQLmarkObject;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.menu.MainJMenu;
import garvoro.ui.menu.SqlMarksMenu;
import garvoro.ui.panel.SQLmarkPanel;
import garvoro.ui.sqlarea.SqlJTextArea;

public class SQLmarksTest {

    private MainJFrame frame;

    @Before
    public void noMarks() {
        // The result of delete is ignored, so a missing file is fine and every test starts with no
        // marks.
        new File(FileConst.SQLMARKS_XML).delete();
    }

    @After
    public void tearDown() throws Exception {
        if (frame != null) {
            TestSupport.close(frame);
        }
    }

    /**
     * Builds a mark with an empty description. A null value is used below only to look a stored
     * mark up by name through select.
     */
    private static SQLmarkObject mark(String name, String value) {
        SQLmarkObject m = new SQLmarkObject();
        m.setName(name);
        m.setValue(value);
        m.setDesc("");
        return m;
    }

    /** The tree under the node as text: folders as name[children], marks as name=value. */
    private static String dump(TreeNode node) {
        // A node holding an SQLmarkObject is written as its toString, which the assertions show to
        // be the name, plus =value. Any other node, such as the root or a folder, is written with
        // its children in brackets. For example, a root with mark m1 and empty folder F gives
        // SQLmarks[m1=select 1 F[]].
        Object o = ((DefaultMutableTreeNode) node).getUserObject();
        if (o instanceof SQLmarkObject) {
            return o + "=" + ((SQLmarkObject) o).getValue();
        }
        StringBuilder sb = new StringBuilder(o + "[");
        for (int i = 0; i < node.getChildCount(); i++) {
            sb.append(i > 0 ? " " : "").append(dump(node.getChildAt(i)));
        }
        return sb.append("]").toString();
    }

    /** The menu's marks as text: submenus as name[items], marks by name; Add and Manage left out. */
    private static String dump(JMenu menu) {
        // Children are space-separated and the trailing space is trimmed, so an empty menu prints
        // as name[].
        StringBuilder sb = new StringBuilder(menu.getText() + "[");
        for (Component c : menu.getMenuComponents()) {
            // JMenu is itself a JMenuItem, so it has to be tested first or submenus would print as
            // bare names.
            if (c instanceof JMenu) {
                sb.append(dump((JMenu) c)).append(" ");
            } else if (c instanceof JMenuItem && !((JMenuItem) c).getText().endsWith("...")) {
                sb.append(((JMenuItem) c).getText()).append(" ");
            }
        }
        return sb.toString().trim() + "]";
    }

    private static <T> T edt(Callable<T> call) throws Exception {
        return TestSupport.onEdt(call);
    }

    private static void click(Container c, String text) throws Exception {
        edt(() -> {
            TestSupport.findButton(c, text).doClick();
            return null;
        });
    }

    /**
     * Finds the node by user object and selects its full path from the root, so nested nodes can
     * be selected.
     */
    private static void select(SQLmarkTree tree, Object userObject) throws Exception {
        edt(() -> {
            tree.setSelectionPath(new TreePath(tree.findNode(userObject).getPath()));
            return null;
        });
    }

    private SqlMarksMenu menu() {
        return ((MainJMenu) frame.getJMenuBar()).getSqlMarksMenu();
    }

    /**
     * Presses the first connection with the left button and waits for its children to load. It
     * then presses the first child and waits until the frame reports a current connection.
     */
    private void startConnected() throws Exception {
        frame = TestSupport.startFrame();
        DbTree tree = (DbTree) frame.getDbTree();
        TreeNode test = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstChild();
        TestSupport.press(tree, test, MouseEvent.BUTTON1);
        TestSupport.waitFor(() -> test.getChildCount() > 0);
        TestSupport.press(tree, test.getChildAt(0), MouseEvent.BUTTON1);
        TestSupport.waitFor(() -> frame.getCurrentConnection() != null);
    }

    @Test
    public void markAddedFromTheConsoleShowsInTheMenuAndInsertsItsQuery() throws Exception {
        // Folder F is stored before the frame starts so the dialog's tree already contains it.
        SQLmarkTree stored = new SQLmarkTree();
        stored.insertFolderNode(stored.getRoot(), "F");
        startConnected();
        AddSqlmarksDialog dialog = edt(() -> new AddSqlmarksDialog(frame, "select 42 from dual\n"));
        click(dialog, "Create");
        // Create with an empty name is refused with a status, and the dialog stays open for the
        // retry below.
        assertEquals("Fill input fields.", dialog.getStatus());

        SQLmarkTree tree = TestSupport.find(dialog.getContentPane(), SQLmarkTree.class).get(0);
        select(tree, "F");
        edt(() -> {
            TestSupport.find(dialog.getContentPane(), JTextField.class).get(0).setText("answer");
            return null;
        });
        click(dialog, "Create");
        assertFalse(dialog.isDisplayable());
        // The trailing newline of the console text is not part of the stored value.
        assertEquals("SQLmarks[F[answer=select 42 from dual]]", dump(new SQLmarkTree().getRoot()));
        assertEquals("SQLmarks[F[answer]]", dump(menu()));

        // Index 3 is where folder F's submenu sits in the SQLmarks menu, and its item 0 is the new
        // mark.
        JMenuItem item = (JMenuItem) ((JMenu) menu().getMenuComponent(3)).getMenuComponent(0);
        edt(() -> {
            item.doClick();
            return null;
        });
        SqlJTextArea area = TestSupport.find(frame.getContentPane(), SqlJTextArea.class).get(0);
        // The mark's query is appended to the console and left selected.
        assertTrue(edt(() -> area.getText()).endsWith("select 42 from dual"));
        assertEquals("select 42 from dual", edt(() -> area.getSelectedText()));

        AddSqlmarksDialog again = edt(() -> new AddSqlmarksDialog(frame, "select 1"));
        edt(() -> {
            TestSupport.find(again.getContentPane(), JTextField.class).get(0).setText("answer");
            return null;
        });
        click(again, "Create");
        // A duplicate name is rejected even though the query differs.
        assertEquals("SQLmark name is already used.", again.getStatus());
        edt(() -> {
            again.dispose();
            return null;
        });
    }

    @Test
    public void manageDialogFolderMoveRenameCopyUpAndDelete() throws Exception {
        SQLmarkTree stored = new SQLmarkTree();
        // One top-level mark m1 exists before the dialog opens.
        stored.insertItemNode(stored.getRoot(), mark("m1", "select 1"));
        frame = TestSupport.startFrame();
        ManageSQLmarksDialog dialog = edt(() -> new ManageSQLmarksDialog(frame));
        Container pane = dialog.getContentPane();
        SQLmarkTree tree = TestSupport.find(pane, SQLmarkTree.class).get(0);

        select(tree, "SQLmarks");
        click(pane, "New folder");
        setField(pane, "F");
        click(pane, "Create");
        // F lands after m1, in the order the nodes were added.
        assertEquals("SQLmarks[m1=select 1 F[]]", dump(tree.getRoot()));

        select(tree, "F");
        click(pane, "New folder");
        setField(pane, "m1");
        click(pane, "Create");
        // A folder may not take a name already used by a mark.
        assertEquals("SQLmark name is already used.", dialog.getStatus());
        // with the selection cleared the new folder has no place
        edt(() -> {
            tree.clearSelection();
            return null;
        });
        click(pane, "Create");
        assertEquals("Select node for action.", dialog.getStatus());
        click(pane, "Cancel");

        select(tree, mark("m1", null));
        // Move opens a panel with its own tree where the target folder is chosen; that panel's
        // Move button completes the move.
        click(pane, "Move");
        SQLmarkPanel movePanel = TestSupport.find(pane, SQLmarkPanel.class).get(0);
        select(TestSupport.find(movePanel, SQLmarkTree.class).get(0), "F");
        click(movePanel, "Move");
        assertEquals("SQLmarks[F[m1=select 1]]", dump(tree.getRoot()));

        select(tree, mark("m1", null));
        click(pane, "Edit");
        setField(pane, "m1b");
        click(pane, "Save");
        select(tree, mark("m1b", null));
        click(pane, "Copy");
        setField(pane, "m1c");
        click(pane, "Create");
        // Edit renames m1 in place, and Copy adds m1c with the same query next to the original in
        // F.
        assertEquals("SQLmarks[F[m1b=select 1 m1c=select 1]]", dump(tree.getRoot()));

        select(tree, mark("m1c", null));
        click(pane, "Up");
        select(tree, mark("m1b", null));
        // The Yes handler is set up before Delete so it is waiting when the confirmation appears.
        TestSupport.clickWhenShown("Yes");
        click(pane, "Delete");
        String expected = "SQLmarks[F[m1c=select 1]]";
        assertEquals(expected, dump(tree.getRoot()));
        // The same structure read back from the file and shown in the menu proves the delete was
        // saved and the menu rebuilt.
        assertEquals(expected, dump(new SQLmarkTree().getRoot()));
        assertEquals("SQLmarks[F[m1c]]", dump(menu()));
        click(pane, "Close");
        assertFalse(dialog.isDisplayable());
    }

    /**
     * Types into the first text field of the first SQLmarkPanel in the pane, the panel that New
     * folder, Edit and Copy each show.
     */
    private static void setField(Container pane, String text) throws Exception {
        edt(() -> {
            TestSupport.find(TestSupport.find(pane, SQLmarkPanel.class).get(0), JTextField.class).get(0).setText(text);
            return null;
        });
    }
}
