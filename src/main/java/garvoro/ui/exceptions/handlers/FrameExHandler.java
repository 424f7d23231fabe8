package garvoro.ui.exceptions.handlers;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * Where a frame sends its messages and errors.
 */
public interface FrameExHandler {

	void handleException(String msg);

	void handleException(GarvoRoException ex);

	void handleException(Exception ex);

	void handleException(String context, GarvoRoException ex);

	void logMessage(String msg);
}
