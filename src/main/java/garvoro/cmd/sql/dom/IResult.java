package garvoro.cmd.sql.dom;

import java.util.List;

/**
 * A result value with the messages gathered while it was made.
 */
public interface IResult<T> {

	void setResult(T result);

	void addMessage(ResultMessage message);

	void addMessages(List<ResultMessage> messages);

	List<ResultMessage> getMessages();
}
