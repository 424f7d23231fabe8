package garvoro.ui.exceptions;

/**
 * The program's checked exception; its message is what the user sees.
 */
public class GarvoRoException extends Exception {

	private static final long serialVersionUID = 1L;

	public GarvoRoException(String message) {
		super(message);
	}

	public GarvoRoException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public GarvoRoException(ExMessage message) {
		super(message.toString(), message.getCause());
	}
}
