/*
 * Holds four read-only text areas and a task view, each in its own scroll pane, and shows them as
 * bottom tabs chosen from the frame's ApplicationSettings. Lines written through append() get an
 * HH:mm:ss stamp and scroll their area to the end. The SQL log instead receives bare statements
 * from logSql, which also writes one statistics line per statement. Tasks are handed on to the
 * ProcessView, which adds and starts them.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import garvoro.cmd.LogMessage;
import garvoro.cmd.settings.ApplicationSettings;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.ResultMessage;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Msg;

/**
 * The log tabs below the tables: events, errors, the SQL log (statements only), the SQL
 * statistics (time and rows of each statement) and the running tasks.
 */
public class LogsViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final MainJFrame frame;
	private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
	private final JTextArea eventsView = new JTextArea();
	private final JTextArea errorsView = new JTextArea();
	private final JTextArea logSqlView = new JTextArea();
	private final JTextArea statsView = new JTextArea();
	private final ProcessView processView;
	/**
	 * Scroll panes in the same order as the flags and titles in updateLogVisibility; index i of
	 * all three arrays must mean the same tab.
	 */
	private final JScrollPane[] scrolls;

	public LogsViewPanel(MainJFrame frame) {
		super(new BorderLayout());
		this.frame = frame;
		processView = new ProcessView(frame);
		scrolls = new JScrollPane[] { new JScrollPane(eventsView), new JScrollPane(errorsView),
				new JScrollPane(logSqlView), new JScrollPane(statsView), new JScrollPane(processView) };
		for (JTextArea area : new JTextArea[] { eventsView, errorsView, logSqlView, statsView }) {
			area.setEditable(false);
		}
		add(tabs, BorderLayout.CENTER);
		// Visibility and fonts are applied from the settings at build time; both methods are
		// public and can run again when the settings change.
		updateLogVisibility();
		resetFontSize();
	}

	/**
	 * Shows the tabs whose settings flags are on, in a fixed order; the tasks tab is always
	 * shown.
	 */
	public void updateLogVisibility() {
		ApplicationSettings s = frame.getApplicationSettings();
		// The order is events, errors, SQL log, statistics, tasks, matching scrolls. The SQL log
		// tab follows isTextLogVisible, the statistics tab follows isSqlLogVisible, and the tasks
		// tab is always true.
		boolean[] visible = { s.isLogVisible(), s.isErrLogVisible(), s.isTextLogVisible(), s.isSqlLogVisible(), true };
		String[] titles = { "Events", "Errors", "SQL log", "SQL statistics", "Tasks" };
		// Removing every tab first lets the method run repeatedly without duplicates; the scroll
		// panes are reused, so their text survives.
		tabs.removeAll();
		for (int i = 0; i < titles.length; i++) {
			if (visible[i]) {
				tabs.addTab(titles[i], scrolls[i]);
			}
		}
	}

	public void resetFontSize() {
		// One monospaced font at the configured size for all four text areas; the task view sizes
		// its own font.
		Font font = new Font("monospaced", Font.PLAIN, frame.getApplicationSettings().getLogFontSize());
		for (JTextArea area : new JTextArea[] { eventsView, errorsView, logSqlView, statsView }) {
			area.setFont(font);
		}
		processView.resetFontSize();
	}

	private static void append(JTextArea area, String text) {
		// For example, the text Connected logged at 14:05:09 becomes "[14:05:09] Connected"
		// followed by a newline.
		area.append("[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + text + "\n");
		// Moving the caret to the document's length keeps the newest line in view.
		area.setCaretPosition(area.getDocument().getLength());
	}

	public void logMessage(String msg) {
		append(eventsView, msg);
	}

	public void log(LogMessage msg) {
		logMessage(msg.toString());
	}

	public void logErr(List<ResultMessage> messages) {
		for (ResultMessage m : messages) {
			// Msg builds each message's text from its id and parameters, giving one stamped line
			// per message.
			append(errorsView, Msg.getMessage(m.getMsgId(), m.getParams()));
		}
	}

	public void logErr(GarvoRoException ex) {
		append(errorsView, ex.getMessage());
	}

	public void logErr(SQLException ex) {
		append(errorsView, ex.getMessage());
	}

	public void logErr(String context, GarvoRoException ex) {
		append(errorsView, context + ": " + ex.getMessage());
	}

	public void logGuiSql(SQLCommand cmd) {
		// A null command logs nothing. A command passes both its statement list and its single SQL
		// string, so logSql can fall back to the string when the list is null; results pass no
		// string.
		if (cmd != null) {
			logSql("gui", cmd.getSqlStrings(), cmd.getSqlString(), cmd.getQueryTime(), cmd.getProcessedCount());
		}
	}

	public void logGuiSql(SQLCommandResult result) {
		if (result != null) {
			logSql("gui", result.getSqlStrings(), null, result.getQueryTime(), result.getProcessedRows());
		}
	}

	public void logUserSql(SQLCommand cmd) {
		if (cmd != null) {
			logSql("user", cmd.getSqlStrings(), cmd.getSqlString(), cmd.getQueryTime(), cmd.getProcessedCount());
		}
	}

	public void logUserSql(SQLCommandResult result) {
		if (result != null) {
			logSql("user", result.getSqlStrings(), null, result.getQueryTime(), result.getProcessedRows());
		}
	}

	/**
	 * The statements go to the SQL log, each ended by ';'; their time and rows to the statistics.
	 */
	private void logSql(String who, List<String> sqls, String sql, double time, int rows) {
		// The list is used when present; otherwise the single string is logged as a one-element
		// list.
		List<String> list = sqls != null ? sqls : Collections.singletonList(sql);
		for (String s : list) {
			// No stamp here, so the SQL log holds only statements. A ';' is added only when
			// missing, so select 1 becomes select 1;.
			logSqlView.append(s.endsWith(";") ? s + "\n" : s + ";\n");
			// Every statement of one command repeats that command's total time and row count. For
			// example, a user command taking 0.25 s over 3 rows gives "user 0.250 s rows: 3 select
			// ...", with the decimal mark of the default locale.
			append(statsView, who + " " + String.format("%.3f s", time) + " rows: " + rows + " " + s);
		}
	}

	public JTextArea getLogSqlView() {
		return logSqlView;
	}

	public JTextArea getEventsView() {
		return eventsView;
	}

	public JTextArea getErrorsView() {
		return errorsView;
	}

	public JTextArea getStatsView() {
		return statsView;
	}

	public ProcessView getProcessView() {
		return processView;
	}

	/**
	 * Adds the task's row to the tasks tab and starts the task.
	 */
	public void addTaskPanelAndStart(Task<?> task) {
		processView.addTaskPanelAndStart(task);
	}
}
