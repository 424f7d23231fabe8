package garvoro.cmd;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * A command that does one piece of work and returns its result.
 */
public abstract class AbstractCommand {

	public abstract Object execute() throws GarvoRoException;
}
