package garvoro.ui.exceptions;

/**
 * Raised when an action needs a connection and none is selected or open.
 */
public class ConnectionDoesNotExists extends GarvoRoException {

	private static final long serialVersionUID = 1L;

	public ConnectionDoesNotExists() {
		super("Connection does not exists.");
	}
}
