/*
 * Runs SQL from the console against a scratch database and checks where each outcome goes. Result
 * rows go to the SQL tab and executed statements to the SQL log. Failures go to the errors log and
 * update counts to the stats view. Class setup creates hconsole.t, starts one frame shared by all
 * tests and makes a test connection current on that database. Each test begins with the table
 * reset to rows 1 a, 2 b and 3 c. Since the console and logs persist across tests, several checks
 * compare log text taken before an action with the text after it.
 */
package garvoro.ui.sqlarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.task.ExecuteConsoleQueryTask;
import garvoro.ui.table.SqlTable;

/**
 * Running SQL from the console: SQL tab, SQL log, [name] parameters, errors, update counts.
 */
public class ConsoleRunTest {

    /**
     * Shared by every test: set once in start and released in stop.
     */
    private static MainJFrame frame;
    private static ConnectionObject conn;
    private static SqlJTextArea area;
    private static SqlTable sqlTab;

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.sql("drop database if exists hconsole", "create database hconsole",
                "create table hconsole.t (id int primary key, name varchar(20))");
        frame = TestSupport.startFrame();
        conn = TestSupport.connection();
        // Switching the connection to hconsole first lets unqualified names such as t resolve
        // there.
        SQLUtils.changeDb(conn, "hconsole");
        frame.getTreePanel().getTreeModel().setCurrentConnection(conn, "hconsole", "t");
        area = (SqlJTextArea) frame.getSqlWindow();
        sqlTab = frame.getTabPanel().getTabFromSqlPane().getContent();
    }

    @Before
    public void rows() throws Exception {
        // Deleting and reinserting restores exactly three rows, which the row counts below rely
        // on.
        TestSupport.sql("delete from hconsole.t", "insert into hconsole.t values (1, 'a'), (2, 'b'), (3, 'c')");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.onEdt(() -> {
            frame.dispose();
            return null;
        });
        conn.disconnect(true);
    }

    private static String log(boolean errors) throws Exception {
        // Reads the errors view when errors is true and the SQL log otherwise, on the event
        // thread.
        return TestSupport.onEdt(() -> (errors ? frame.getLogPanel().getErrorsView() : frame.getLogPanel().getLogSqlView()).getText());
    }

    /** Types the value into the input dialog that opens next and presses OK. */
    private static void answer(String value) {
        // Waits for a window that has an OK button, fills its first text field and presses OK. It
        // has to be registered before the action that opens the input dialog.
        TestSupport.whenShown(w -> TestSupport.findButton(w, "OK") != null, w -> {
            TestSupport.find(w, JTextField.class).get(0).setText(value);
            TestSupport.findButton(w, "OK").doClick();
        });
    }

    @Test
    public void ctrlEnterRunsTheLineUnderTheCaretIntoTheSqlTabAndTheLog() throws Exception {
        String before = log(false);
        TestSupport.onEdt(() -> {
            area.setText("select 1\nselect * from t\nselect 2");
            // select 1 and its newline fill offsets 0 to 8, so offset 12 lies inside the second
            // line, select * from t.
            area.setCaretPosition(12);
            area.getKeymap().getAction(KeyStroke.getKeyStroke("ctrl ENTER"))
                    .actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        // Only the log text added by this run is compared; the log ends the statement with a
        // semicolon and newline.
        TestSupport.waitFor(() -> sqlTab.getRowCount() == 3 && log(false).length() > before.length());
        assertEquals("select * from t;\n", log(false).substring(before.length()));
        assertEquals("name", TestSupport.onEdt(() -> sqlTab.getColumnName(1)));
        assertEquals("c", TestSupport.onEdt(() -> sqlTab.getValueAt(2, 1).toString()));
        // Results switch the tab pane to the SQL tab, at index 3.
        assertEquals(3, (int) TestSupport.onEdt(() -> TestSupport.find(frame.getTabPanel(), JTabbedPane.class).get(0).getSelectedIndex()));
        String errors = log(true);
        TestSupport.onEdt(() -> {
            area.setText("select 1\n");
            // Offset 9 is after the trailing newline, on an empty line, and running it must add
            // nothing to the errors log.
            area.setCaretPosition(9);
            area.getKeymap().getAction(KeyStroke.getKeyStroke("ctrl ENTER"))
                    .actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        // A fixed pause is used because nothing observable should happen.
        Thread.sleep(500);
        assertEquals(errors, log(true));
    }

    @Test
    public void bracketParametersAreAskedForAndAnEmptyAnswerRunsNothing() throws Exception {
        TestSupport.onEdt(() -> {
            // [id] is a parameter whose value is asked for when the query runs and then
            // substituted.
            area.setText("select * from t where id = [id]");
            return null;
        });
        answer("2");
        TestSupport.onEdt(() -> {
            area.getKeymap().getAction(KeyStroke.getKeyStroke("ctrl ENTER"))
                    .actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        TestSupport.waitFor(() -> sqlTab.getRowCount() == 1 && "b".equals(sqlTab.getValueAt(0, 1).toString()));
        assertTrue(log(false).endsWith("select * from t where id = 2;\n"));
        String before = log(false);
        // An empty answer runs nothing, so the SQL log stays as it was.
        answer("");
        TestSupport.onEdt(() -> {
            area.executeQuery();
            return null;
        });
        Thread.sleep(500);
        assertEquals(before, log(false));
    }

    @Test
    public void explainAndServerErrorsAndMissingConnectionGoToTheLogs() throws Exception {
        TestSupport.onEdt(() -> {
            area.setText("selct 1");
            area.executeQuery();
            return null;
        });
        TestSupport.waitFor(() -> log(true).contains("You have an error in your SQL syntax"));
        TestSupport.onEdt(() -> {
            // A task given a null connection logs an error instead of running.
            frame.addTaskPanelAndStart(new ExecuteConsoleQueryTask(area, "select 1", null));
            return null;
        });
        TestSupport.waitFor(() -> log(true).contains("Connection does not exists."));
        TestSupport.onEdt(() -> {
            area.setText("select * from t");
            area.explainQuery();
            return null;
        });
        // The query is logged with explain in front, and the result's second column is
        // select_type.
        TestSupport.waitFor(() -> log(false).endsWith("explain select * from t;\n") && sqlTab.getColumnName(1).equals("select_type"));
    }

    @Test
    public void updatesReportTheRowsTheyChanged() throws Exception {
        TestSupport.onEdt(() -> {
            area.setText("insert into t values (4, 'd'), (5, 'e')");
            area.executeQuery();
            return null;
        });
        // The stats line shows the affected row count, 2 for the two inserted rows, before the
        // statement.
        TestSupport.waitFor(() -> frame.getLogPanel().getStatsView().getText().contains("rows: 2 insert into t values (4, 'd'), (5, 'e')"));
    }
}
