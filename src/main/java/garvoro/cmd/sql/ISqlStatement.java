package garvoro.cmd.sql;

/**
 * The table query that a data tab runs.
 */
public interface ISqlStatement {

	String getTableName();

	boolean isKeepColSettings();
}
