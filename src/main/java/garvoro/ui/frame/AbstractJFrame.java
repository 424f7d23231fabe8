/*
 * Base window that takes its title from the "title" property, or an empty title when it is absent,
 * and forwards every message and error call to a FrameExHandler. The handler is not built in the
 * constructor. The subclass's initHandler() creates it on the first such call, so it can use
 * subclass fields that are only set after super() returns.
 */
package garvoro.ui.frame;

import java.util.Properties;

import javax.swing.JFrame;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.exceptions.handlers.FrameExHandler;

/**
 * Frame whose title comes from the "title" property and whose messages and errors go to the
 * handler the subclass supplies.
 */
public abstract class AbstractJFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private FrameExHandler handler = null;

	public AbstractJFrame(Properties frmProps) {
		super(frmProps.getProperty("title", ""));
	}

	protected abstract FrameExHandler initHandler();

	private FrameExHandler getHandler() {
		if (handler == null) {
			handler = initHandler();
		}
		return handler;
	}

	public void handleException(String msg) {
		getHandler().handleException(msg);
	}

	public void handleException(GarvoRoException ex) {
		getHandler().handleException(ex);
	}

	public void handleException(Exception ex) {
		getHandler().handleException(ex);
	}

	public void handleException(String context, GarvoRoException ex) {
		getHandler().handleException(context, ex);
	}

	public void logMessage(String msg) {
		getHandler().logMessage(msg);
	}
}
