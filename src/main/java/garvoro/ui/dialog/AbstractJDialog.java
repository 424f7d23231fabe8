package garvoro.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * Modal dialog of the main window: disposed on close, messages in a message box.
 */
public abstract class AbstractJDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AbstractJDialog(MainJFrame owner) {
		super(owner, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	@Override
	public MainJFrame getParent() {
		return (MainJFrame) super.getParent();
	}

	/**
	 * Packs the dialog, centres it on the main window and shows it.
	 */
	protected void showCentered() {
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
	}

	protected void handleException(String msg) {
		JOptionPane.showMessageDialog(this, msg);
	}

	protected void handleException(GarvoRoException ex) {
		JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
