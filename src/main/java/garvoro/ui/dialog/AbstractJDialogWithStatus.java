package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * Dialog with a toolbar, a main panel and a status line at the bottom that shows its messages.
 */
public abstract class AbstractJDialogWithStatus extends AbstractJDialog {

	private static final long serialVersionUID = 1L;

	/** What the dialog's side panel does. */
	public enum Action {
		INSERT, COPY, EDIT, MOVE
	}

	private final JLabel status = new JLabel(" ");

	public AbstractJDialogWithStatus(MainJFrame owner) {
		super(owner);
	}

	protected void init() {
		getContentPane().setLayout(new BorderLayout());
		createToolbar();
		createMainPanel();
		status.setForeground(Color.RED);
		getContentPane().add(status, BorderLayout.SOUTH);
	}

	protected abstract void createToolbar();

	protected abstract JPanel createMainPanel();

	public void beforeAction() {
		clearStatus();
	}

	public void clearStatus() {
		status.setText(" ");
	}

	public String getStatus() {
		return status.getText();
	}

	@Override
	protected void handleException(String msg) {
		status.setText(msg);
	}

	@Override
	protected void handleException(GarvoRoException ex) {
		status.setText(ex.getMessage());
	}
}
