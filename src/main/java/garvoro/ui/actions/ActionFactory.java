/*
 * Builds Swing actions whose click runs a MainJFrame method looked up by name through reflection,
 * so the method string must match a public no-argument method exactly. The same string is the key
 * for the accelerator in the frame's keyboard properties. Exceptions thrown inside the called
 * method are unwrapped and passed to the frame's handleException.
 */
package garvoro.ui.actions;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Util;

/**
 * Makes the menu and toolbar actions: each calls a public no-argument method of the main window
 * by name. Its accelerator is the value of that name in configs/menukeys.properties.
 */
public final class ActionFactory {

	private static final ActionFactory INSTANCE = new ActionFactory();

	private ActionFactory() {
	}

	public static ActionFactory getInstance() {
		return INSTANCE;
	}

	public Action create(final MainJFrame frame, String title, String iconPath, final String method) {
		Action action = new AbstractAction(title, iconPath == null ? null : Util.createIcon(iconPath)) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// getMethod sees public methods only and is looked up again on every click. A
					// name with no such method raises NoSuchMethodException, which goes to the
					// ReflectiveOperationException branch below.
					MainJFrame.class.getMethod(method).invoke(frame);
				} catch (InvocationTargetException ex) {
					// The cause is the exception the frame method itself threw. A GarvoRoException
					// goes to its own handleException overload, and any other cause goes to the
					// general one.
					if (ex.getCause() instanceof GarvoRoException) {
						frame.handleException((GarvoRoException) ex.getCause());
					} else {
						frame.handleException((Exception) ex.getCause());
					}
				} catch (ReflectiveOperationException ex) {
					frame.handleException(ex);
				}
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, title);
		// Without keyboard properties, or without an entry for this method, the action gets no
		// accelerator. The value is parsed by KeyStroke.getKeyStroke(String), in its form such as
		// "control S".
		String keys = frame.getKBSProperties() == null ? null : frame.getKBSProperties().getProperty(method);
		if (keys != null) {
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keys));
		}
		return action;
	}
}
