package garvoro.ui.panel;

/**
 * The work of a Task: run in the background, then handle the result on the event thread.
 */
public interface ITask<T> {

	T executeInBackground() throws Exception;

	void processResult(T result);

	void afterTaskCancelation();
}
