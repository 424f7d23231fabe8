package garvoro.cmd.sql.dom;

/**
 * A message id with '#' placeholders, its parameters and its severity.
 */
public class ResultMessage {

	private final String msgId;
	private final ResultMessageSeverity severity;
	private final Object[] params;

	public ResultMessage(String msgId, ResultMessageSeverity severity, Object... params) {
		this.msgId = msgId;
		this.severity = severity;
		this.params = params;
	}

	public String getMsgId() {
		return msgId;
	}

	public ResultMessageSeverity getSeverity() {
		return severity;
	}

	public Object[] getParams() {
		return params;
	}
}
