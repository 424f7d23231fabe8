package garvoro;

import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;

/**
 * Starts the program from the installation folder: the main window is built and shown on the
 * event thread.
 */
public final class GarvoRo {

	private GarvoRo() {
	}

	public static void main(String[] args) {
		final Properties props = new Properties();
		props.setProperty("title", "GarvoRo");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					new MainJFrame(props).init();
				} catch (GarvoRoException e) {
					JOptionPane.showMessageDialog(null, e.getMessage(), "GarvoRo", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}
		});
	}
}
