package garvoro.ui.exceptions;

import java.sql.SQLException;

/**
 * The text of a server error: message, error code and SQL state.
 */
public class ExMessage {

	private final SQLException cause;

	public ExMessage(SQLException cause) {
		this.cause = cause;
	}

	public SQLException getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return cause.getMessage() + " [error " + cause.getErrorCode() + ", state " + cause.getSQLState() + "]";
	}
}
