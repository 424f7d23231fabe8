/*
 * Background task for console SQL. executeInBackground runs the statement on the given connection,
 * and processResult then fills the SQL tab, selects it and logs the statement. Errors are logged
 * to the errors tab on the event thread. Cancelling the task cancels the running JDBC statement
 * once one exists; the command field links the background run to that cancellation.
 */
package garvoro.ui.sqlarea.task;

import java.sql.SQLException;

import javax.swing.SwingUtilities;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.ui.exceptions.ConnectionDoesNotExists;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.ui.panel.TablesViewPanel;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.utils.StringUtil;

/**
 * Runs SQL typed in the console; the result goes to the SQL query tab and the SQL log.
 */
public class ExecuteConsoleQueryTask extends Task<SQLCommandResult> {

    private final MainJFrame frame;
    private final String sql;
    private final ConnectionObject conn;
    /**
     * Set only when execution starts; it stays null for blank SQL or a missing connection, so
     * cancellation then has nothing to stop.
     */
    private SQLCommand command = null;

    public ExecuteConsoleQueryTask(SqlJTextArea area, String sql, ConnectionObject conn) {
        this.frame = area.getParentFrame();
        this.sql = sql;
        this.conn = conn;
        setName(sql.trim());
    }

    @Override
    public SQLCommandResult executeInBackground() throws Exception {
        if (conn == null) {
            // Thrown rather than returning null, because null means blank SQL and processResult
            // silently ignores it.
            throw new ConnectionDoesNotExists();
        }
        // Blank SQL runs nothing; the null result makes processResult return early.
        if (StringUtil.isNullOrEmtpyString(sql.trim())) {
            return null;
        }
        command = new SQLCommand(sql, conn);
        return command.execute1();
    }

    @Override
    public void processResult(SQLCommandResult result) {
        if (result == null) {
            return;
        }
        frame.getTabPanel().getTabFromSqlPane().setFromSqlCommandResult(result);
        frame.setSelectedTab(TablesViewPanel.TABLES.TABSQL);
        frame.logUserSql(result);
    }

    @Override
    protected void processException(final Exception ex) {
        super.processException(ex);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Other exceptions are wrapped so that their message reaches the errors log. The
                // logging is queued on the event thread.
                frame.logErr(ex instanceof GarvoRoException ? (GarvoRoException) ex : new GarvoRoException(ex));
            }
        });
    }

    @Override
    public void afterTaskCancelation() {
        // The statement exists only once execution has begun. Cancelling it asks the driver to
        // stop the query, and a failure to cancel is logged rather than thrown.
        if (command != null && command.getStmt() != null) {
            try {
                command.getStmt().cancel();
            } catch (SQLException e) {
                frame.logErr(e);
            }
        }
    }
}
