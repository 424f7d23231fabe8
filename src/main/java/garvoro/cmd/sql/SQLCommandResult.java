package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garvoro.cmd.LogMessage;
import garvoro.cmd.sql.dom.Column;

/**
 * Holds the outcome of one command. Rows, columns and messages start as empty lists, while
 * queryTime and processedRows stay -1 until they are set.
 */
public class SQLCommandResult {

	private List<LogMessage> messages = null;
	private List<Row> rows = null;
	private List<Column> columns = null;
	private List<String> sqls = null;
	private double queryTime = -1;
	private int processedRows = -1;
	private boolean isUpdate = false;
	
	public SQLCommandResult() {
		messages = new ArrayList<LogMessage>();
		rows = new ArrayList<Row>();
		columns = new ArrayList<Column>();
	}

	public List<LogMessage> getMessages() {
		// The constructor always creates the list. This guard only returns an empty list when the
		// field is null.
		if (messages == null) {
			return Collections.emptyList();
		}
		return messages;
	}

	/**
	 * Null messages are dropped.
	 */
	public void addMessage(LogMessage message) {
		if (message != null) {
			messages.add(message);
		}
	}

	/**
	 * @return the rows
	 */
	public List<Row> getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	/**
	 * @return the columns
	 */
	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * @param columns the columns to set
	 */
	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	/**
	 * @return the queryTime
	 */
	public double getQueryTime() {
		return queryTime;
	}

	/**
	 * @param queryTime the queryTime to set
	 */
	public void setQueryTime(double queryTime) {
		this.queryTime = queryTime;
	}

	/**
	 * @return the processedRows
	 */
	public int getProcessedRows() {
		return processedRows;
	}

	/**
	 * @param processedRows the processedRows to set
	 */
	public void setProcessedRows(int processedRows) {
		this.processedRows = processedRows;
	}

	/**
	 * @return the isUpdate
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * @param isUpdate the isUpdate to set
	 */
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * @param sqls the sqls to set
	 */
	public void setSqlStrings(List<String> sqls) {
		this.sqls = sqls;
	}
	
	
	/**
	 * @param sql the single sql string to set
	 */
	public void setSqlString(String sql) {
		this.sqls = new ArrayList<String>();
		this.sqls.add(sql);
	}

	/**
	 * @return the sqls
	 */
	public List<String> getSqlStrings() {
		return sqls;
	}
	
	
	
	
}
