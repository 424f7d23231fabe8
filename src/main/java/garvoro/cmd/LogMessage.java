package garvoro.cmd;

/**
 * A message that a result carries to the log.
 */
public class LogMessage {

	private final String message;

	public LogMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
