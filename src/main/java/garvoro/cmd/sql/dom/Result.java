package garvoro.cmd.sql.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A result value with its messages in the order they were added.
 */
public class Result<T> implements IResult<T> {

	private T result;
	private final List<ResultMessage> messages = new ArrayList<ResultMessage>();

	@Override
	public T getResult() {
		return result;
	}

	@Override
	public void setResult(T result) {
		this.result = result;
	}

	@Override
	public void addMessage(ResultMessage message) {
		messages.add(message);
	}

	@Override
	public void addMessages(List<ResultMessage> list) {
		messages.addAll(list);
	}

	@Override
	public List<ResultMessage> getMessages() {
		return messages;
	}
}
