package garvoro.ui.dialog;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.UiUtils;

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

	/**
	 * A button with the localized text of the key that runs the listener.
	 */
	protected JButton button(String key, ActionListener l) {
		JButton b = UiUtils.createButton(key);
		b.addActionListener(l);
		return b;
	}

	protected void handleException(String msg) {
		JOptionPane.showMessageDialog(this, msg);
	}

	protected void handleException(GarvoRoException ex) {
		JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
