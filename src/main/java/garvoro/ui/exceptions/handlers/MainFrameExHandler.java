/*
 * Routes the frame's messages and errors. Each handler method first asks logs() for the main
 * window's log panel. Plain messages go to its events tab and exceptions to its errors tab. Until
 * the frame has a log panel, logs() shows the text in a modal message box and returns null, so the
 * caller writes nothing further.
 */
package garvoro.ui.exceptions.handlers;

import javax.swing.JOptionPane;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.LogsViewPanel;

/**
 * Sends messages to the main window's event log and errors to its error log; before the logs
 * exist, a message box shows them.
 */
public class MainFrameExHandler implements FrameExHandler {

	private final MainJFrame frame;

	public MainFrameExHandler(MainJFrame frame) {
		this.frame = frame;
	}

	/**
	 * Shows the text in a dialog when there is no panel yet, so a message is never lost before the
	 * logs are built.
	 */
	private LogsViewPanel logs(String text) {
		LogsViewPanel logs = frame.getLogPanel();
		if (logs == null) {
			JOptionPane.showMessageDialog(frame, text);
		}
		return logs;
	}

	@Override
	public void handleException(String msg) {
		LogsViewPanel logs = logs(msg);
		if (logs != null) {
			logs.logMessage(msg);
		}
	}

	@Override
	public void handleException(GarvoRoException ex) {
		LogsViewPanel logs = logs(ex.getMessage());
		if (logs != null) {
			logs.logErr(ex);
		}
	}

	@Override
	public void handleException(Exception ex) {
		// Wrapping uses the cause's message as the text, so plain exceptions take the same
		// errors-tab path.
		handleException(new GarvoRoException(ex));
	}

	@Override
	public void handleException(String context, GarvoRoException ex) {
		LogsViewPanel logs = logs(context + ": " + ex.getMessage());
		if (logs != null) {
			logs.logErr(context, ex);
		}
	}

	@Override
	public void logMessage(String msg) {
		handleException(msg);
	}
}
