/*
 * Drives the console's editing helpers against a scratch database, hconsole2. It covers
 * incremental search in the toolbar field, shortcuts that insert names from the current selection,
 * and keyword autocomplete popups. It also covers saving and loading console text and saving the
 * SQL log through file choosers. Class setup makes a test connection current on hconsole2.t, then
 * finds the toolbar of the console panel around the SQL area and its first text field. Search
 * results are read back as the start offsets of the area's highlights, and shortcuts are run from
 * the keymap rather than through real key events.
 */
package garvoro.ui.sqlarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;
import garvoro.utils.UiUtils;

/**
 * Console tools: search, insert helpers, autocomplete, console and SQL log files.
 */
public class ConsoleToolsTest {

    private static MainJFrame frame;
    private static ConnectionObject conn;
    private static SqlJTextArea area;
    private static SqlConsoleToolbar bar;
    private static JTextField field;

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.sql("drop database if exists hconsole2", "create database hconsole2",
                "create table hconsole2.t (id int primary key, name varchar(20))");
        frame = TestSupport.startFrame();
        conn = TestSupport.connection();
        SQLUtils.changeDb(conn, "hconsole2");
        frame.getTreePanel().getTreeModel().setCurrentConnection(conn, "hconsole2", "t");
        area = (SqlJTextArea) frame.getSqlWindow();
        bar = ((SqlConsolePanel) SwingUtilities.getAncestorOfClass(SqlConsolePanel.class, area)).getSqlConsoleToolbar();
        field = TestSupport.find(bar, JTextField.class).get(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.onEdt(() -> {
            frame.dispose();
            return null;
        });
        conn.disconnect(true);
    }

    private static void press(String ks) {
        // Runs the action bound to the stroke in the area's keymap directly, with a plain action
        // event.
        area.getKeymap().getAction(KeyStroke.getKeyStroke(ks)).actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, ""));
    }

    private static void button(String key) {
        for (JButton b : TestSupport.find(bar, JButton.class)) {
            // Buttons are matched by their localized label, and every match is clicked.
            if (UiUtils.localize(key).equals(b.getText())) {
                b.doClick();
            }
        }
    }

    /**
     * Joins the start offset of each highlight with spaces, giving an empty string when nothing is
     * highlighted.
     */
    private static String highlights() {
        StringBuilder sb = new StringBuilder();
        for (javax.swing.text.Highlighter.Highlight h : area.getHighlighter().getHighlights()) {
            sb.append(h.getStartOffset()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void searchFindsAsYouTypeGoesNextHighlightsAllAndClears() throws Exception {
        TestSupport.onEdt(() -> {
            // Each line is nine characters plus a newline, so lines start at 0, 10 and 20, and
            // every match of sel shows as one of those offsets.
            area.setText("select a;\nSELECT b;\nselect c;");
            area.setCaretPosition(0);
            // typed letter by letter, the match at the very start is kept
            field.setText("s");
            field.replaceSelection("e");
            assertEquals("0", highlights());
            field.setText("sel");
            assertEquals("0", highlights());
            // Next and F3 step through matches regardless of case, reaching SELECT at 10; one more
            // step past the last match logs that there are none.
            button("sqlConsoleToolbar.next");
            assertEquals("10", highlights());
            press("F3");
            assertEquals("20", highlights());
            press("F3");
            assertTrue(frame.getLogPanel().getEventsView().getText().contains("No more matches.. ['sel']"));
            button("sqlConsoleToolbar.hAll");
            // Highlight all marks every match at once and logs the count.
            assertEquals("0 10 20", highlights());
            assertTrue(frame.getLogPanel().getEventsView().getText().contains("Found: 3 ['sel']"));
            button("sqlConsoleToolbar.clear");
            assertEquals("", highlights());
            assertEquals("", field.getText());
            area.requestFocusInWindow();
            return null;
        });
        // Focus moves asynchronously, so the test waits for the area to own it before pressing
        // ctrl F, which must move focus to the search field.
        TestSupport.waitFor(area::isFocusOwner);
        TestSupport.onEdt(() -> {
            press("ctrl F");
            return null;
        });
        TestSupport.waitFor(field::isFocusOwner);
    }

    @Test
    public void insertHelpersInsertTheTreeSelectionAtTheCaret() throws Exception {
        TestSupport.onEdt(() -> {
            // Refreshed first, as ctrl shift C below inserts the table's column names.
            frame.refreshTabDescPanel(conn);
            String[][] cases = { { "ctrl shift T", "`hconsole2`.`t`" }, { "ctrl shift D", "`hconsole2`" },
                    { "ctrl shift S", "select * from " }, { "ctrl shift Q", "select * from `hconsole2`.`t`" },
                    { "ctrl shift C", "select `id`, `name` from `hconsole2`.`t`" } };
            for (String[] c : cases) {
                area.setText("-- x\n");
                // Offset 3 is just after the double dash and space, so each insertion lands before
                // x; for example, -- x becomes -- `hconsole2`.`t`x.
                area.setCaretPosition(3);
                press(c[0]);
                assertEquals("-- " + c[1] + "x\n", area.getText());
            }
            return null;
        });
    }

    private static JPopupMenu popup() {
        // The first element of the menu selection path is the open popup, so this only works while
        // one is showing.
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    @Test
    public void autocompleteOffersKeywordsOnCtrlSpaceAndWhileTyping() throws Exception {
        TestSupport.onEdt(() -> {
            area.setText("x sel");
            area.setCaretPosition(5);
            // With sel before the caret, exactly one keyword is offered, and choosing it replaces
            // the partial word in upper case.
            area.showSuggestionsAsPopup();
            assertEquals(1, popup().getComponentCount());
            ((JMenuItem) popup().getComponent(0)).doClick();
            assertEquals("x SELECT", area.getText());
            area.setText("select 1 fr");
            area.setCaretPosition(11);
            // Typing o after fr opens the popup without ctrl space, with FROM first.
            area.replaceSelection("o");
            assertEquals("FROM", ((JMenuItem) popup().getComponent(0)).getText());
            ((JMenuItem) popup().getComponent(0)).doClick();
            assertEquals("select 1 FROM", area.getText());
            return null;
        });
    }

    @Test
    public void savesAndLoadsTheConsoleAndSavesTheSqlLog() throws Exception {
        File dir = Files.createTempDirectory("hconsole").toFile();
        File cnsl = new File(dir, "console.sql");
        String text = "select 41;\nselect 42;";
        TestSupport.onEdt(() -> {
            area.setText(text);
            return null;
        });
        // The file is chosen ahead of the action that asks for one.
        TestSupport.choose(cnsl);
        TestSupport.onEdt(() -> {
            frame.svCnsl();
            return null;
        });
        // The saved file holds the console text exactly, with nothing appended.
        assertEquals(text, new String(Files.readAllBytes(cnsl.toPath())));
        File in = new File(dir, "in.sql");
        Files.write(in.toPath(), "select 7;\nselect 8;\n".getBytes());
        TestSupport.choose(in);
        TestSupport.onEdt(() -> {
            frame.loadCnslFromFile();
            return null;
        });
        // Loading appends the file's text after the current text, separated by a newline, instead
        // of replacing it.
        assertTrue(TestSupport.onEdt(area::getText).endsWith(text + "\nselect 7;\nselect 8;\n"));
        TestSupport.onEdt(() -> {
            frame.getLogPanel().getLogSqlView().append("select 9;\n");
            return null;
        });
        File log = new File(dir, "log.sql");
        TestSupport.choose(log);
        TestSupport.onEdt(() -> {
            frame.svDtls();
            return null;
        });
        // The saved log must equal the view's full text, including the line appended above.
        assertEquals(TestSupport.onEdt(frame.getLogPanel().getLogSqlView()::getText), new String(Files.readAllBytes(log.toPath())));
    }
}
