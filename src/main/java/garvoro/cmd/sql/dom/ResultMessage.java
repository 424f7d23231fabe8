package garvoro.cmd.sql.dom;

/**
 * A message id with '#' placeholders and its parameters.
 */
public class ResultMessage {

	private final String msgId;
	private final Object[] params;

	public ResultMessage(String msgId, ResultMessageSeverity severity, Object... params) {
		this.msgId = msgId;
		this.params = params;
	}

	public String getMsgId() {
		return msgId;
	}

	public Object[] getParams() {
		return params;
	}
}
