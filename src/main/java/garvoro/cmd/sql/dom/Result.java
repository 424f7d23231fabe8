package garvoro.cmd.sql.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a result in the order they were added.
 */
public class Result<T> implements IResult<T> {

	private final List<ResultMessage> messages = new ArrayList<ResultMessage>();

	/**
	 * Nothing reads the value, so it is not kept.
	 */
	@Override
	public void setResult(T result) {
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
