package garvoro.cmd.sql.dom;

/**
 * How serious a result message is.
 */
public enum ResultMessageSeverity {
	INFO, ERROR
}
