package garvoro.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import garvoro.ui.actions.ActionDef;

/**
 * Localized texts of the GUI (bundle garvoro/utils/gui on the classpath) and small component
 * factories.
 */
public final class UiUtils {

	private static ResourceBundle bundle = null;

	private UiUtils() {
	}

	public static ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("garvoro.utils.gui");
		}
		return bundle;
	}

	/**
	 * The text for the key, or the key itself when the bundle has no such entry.
	 */
	public static String localize(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Class name of the installed look and feel whose name is the given one (case ignored);
	 * Metal when none matches.
	 */
	public static String getLookAndFeel(String name) {
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (info.getName().equalsIgnoreCase(name)) {
				return info.getClassName();
			}
		}
		return UIManager.getCrossPlatformLookAndFeelClassName();
	}

	public static JButton createButton(String key) {
		return new JButton(localize(key));
	}

	public static JLabel createLabel(String key) {
		return new JLabel(localize(key));
	}

	public static JLabel createLabel(String key, JComponent labelFor) {
		JLabel label = createLabel(key);
		label.setLabelFor(labelFor);
		return label;
	}

	public static JMenuItem createMenuItem(String text, String iconPath, boolean enabled) {
		JMenuItem item = new JMenuItem(text);
		if (iconPath != null) {
			item.setIcon(Util.createIcon(iconPath));
		}
		item.setEnabled(enabled);
		return item;
	}

	public static ActionDef createActionDef(String name, Icon icon, KeyStroke accelerator, boolean enabled) {
		return new ActionDef(name, icon, accelerator, enabled);
	}
}
