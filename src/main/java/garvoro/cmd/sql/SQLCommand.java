package garvoro.cmd.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.ExMessage;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * Runs either one SQL string or a list of strings on the connection of a ConnectionObject. After a
 * run it keeps the columns, the rows, the processed count and the time in seconds.
 */
public class SQLCommand {

	/**
	 * -1 stands for no row limit, and it is also the default.
	 */
	private static final int MAX_NOLIMIT = -1;
	private static final int MAX_DEFAULT = MAX_NOLIMIT;
	
	private String sql = null;
	private List<String> sqls = null;
	private Statement stmt = null;
	private final ResultSet rs = null;
	private ConnectionObject conObj = null;
	/**
	 * Stays -1 until a statement has run. After a run it holds seconds.
	 */
	private double queryTime = -1;
	private boolean isUpdate = false;
	/**
	 * Stays -1 until an execution sets it. Afterwards it holds the rows read by a query or the
	 * rows changed by an update or batch.
	 */
	private int processed = -1;

	private String encoding = null;
	private List<Column> cols = null;
	private List<Row> rows = null;

	/**
	 * If true (default), the rows of the result set are read and stored;
	 * if false, only the column metadata is processed.
	 */
	private boolean processRows = true;
	private final boolean maximumReached = false;
	/**
	 * -1 will be no limit
	 */
	private int maximum = MAX_DEFAULT;

	private int fetchSize = -1;
	private SqlStatement sqlStatement = null;
	/**
	 * not implemented yet
	 */
	private final boolean isWrite = false;

	public SQLCommand(SqlStatement sqlStatement, ConnectionObject conObj) {

		this.sqlStatement = sqlStatement;
		// The statement is kept so that processMetaData can carry column visibility over from the
		// previous result.
		this.sql = SQLStringUtils.builtSelectSql(sqlStatement);
		this.conObj = conObj;

	}

	public SQLCommand(String sql, ConnectionObject conObj) {

		this.conObj = conObj;
		this.sql = SQLStringUtils.trimSqlFromSpaces(sql);

	}
	
	public SQLCommand(String sql, ConnectionObject conObj, String encoding) {

		this.conObj = conObj;
		this.encoding = encoding;
		this.sql = SQLStringUtils.trimSqlFromSpaces(sql);

	}

	public SQLCommand(List<String> sqls, ConnectionObject conObj) {
		this.conObj = conObj;
		this.sqls = sqls;
	}

	public double getQueryTime() {
		return queryTime;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * Executes the sql statements given in the constructor as one batch and
	 * commits it.
	 * 
	 * @return result of the batch, or null if there are no statements
	 */
	@Deprecated
	public SQLCommandResult executeBatch() throws GarvoRoException {
		if (sqls == null || sqls.size() == 0) {
			return null;
		}
		try {

			boolean isDanger = false;
			String currSql = null;

			stmt = getConnection().createStatement();
			// Auto-commit is switched off so that the whole batch is committed or rolled back as
			// one unit; it is switched on again when the batch ends.
			getConnection().setAutoCommit(false);

			for (int i = 0; i < sqls.size(); i++) {
				currSql = sqls.get(i);
				// without where clause?
				if ((currSql.toLowerCase().startsWith("update") || currSql
						.toLowerCase().startsWith("delete"))
						&& currSql.toLowerCase().indexOf("where") == -1) {
					// only the first such statement is confirmed
					if (!isDanger) {
						int status = JOptionPane.showConfirmDialog(null,
								"Missing where clause.. Do you want to proceed?",
								"Danger!", JOptionPane.YES_NO_OPTION);
						isDanger = true;
						if (JOptionPane.YES_OPTION != status) {
							throw new GarvoRoException("User abort.");
						}
					}
				}
				stmt.addBatch(currSql);
			}
			SQLCommandResult processResult = new SQLCommandResult();

			long time = System.currentTimeMillis();
			int[] updateCounts = stmt.executeBatch();
			// Only the batch execution is timed; the confirmation dialog is not included. For
			// example, 1250 ms becomes 1.25 seconds.
			long timeResult = System.currentTimeMillis() - time;
			queryTime = timeResult / 1000.0;
			
			processResult.setQueryTime(queryTime);
			processResult.setSqlStrings(getSqlStrings());

			processUpdateCounts(updateCounts);

			processResult.setProcessedRows(processed);
			try {
				getConnection().commit();
			} catch (SQLException e) {
				rollbackQuery();
				throw new GarvoRoException(e.toString());
			}

			return processResult;

		} catch (SQLException e) {
			try {
				// 08S01 is the SQLState for a communication link failure. After reconnecting, the
				// last selected database is restored and the whole batch is run again.
				if ("08S01".equals(e.getSQLState()) || conObj.isConnectionClosed()) {
					conObj.connect();
					if (conObj.getLastSelectedDb() != null) {
						SQLUtils.changeDb(conObj, conObj.getLastSelectedDb());
					}
					return executeBatch();
				}

				rollbackQuery();
				throw new GarvoRoException(e.toString());
			} catch (SQLException ee) {
				rollbackQuery();
				throw new GarvoRoException(e.toString());
			}
		} finally {
			try {
				// The connection is shared, so later statements commit on their own again.
				getConnection().setAutoCommit(true);
			} catch (SQLException e) {
				throw new GarvoRoException(e.toString());
			}
		}
	}
	
	private void rollbackQuery() throws GarvoRoException {
		try {
			getConnection().rollback();
		} catch (SQLException e) {
			throw new GarvoRoException(e.toString());
		}
	}

	/**
	 * Non-negative counts are summed. SUCCESS_NO_INFO is skipped without being counted, and
	 * EXECUTE_FAILED throws. For example, {3, SUCCESS_NO_INFO, 1} gives 4.
	 */
	private void processUpdateCounts(int[] updateCounts) throws GarvoRoException {
		processed = 0;
		isUpdate = true;
		int currUpdateCount = 0;
		for (int i = 0; i < updateCounts.length; i++) {
			currUpdateCount = updateCounts[i];
			if (currUpdateCount >= 0) {
				processed += currUpdateCount;
				continue;
			}
			if (currUpdateCount == Statement.EXECUTE_FAILED) {
				throw new GarvoRoException("execution failed");

			}
		}

	}

	/**
	 * Should be called after some ...Update operation. If the executeUpdate was
	 * called then the number will be the number of processed rows. If
	 * executeBatch was called, the number will be the number processed rows
	 * from all sql statements.
	 * 
	 * @return number of processed rows.
	 */
	public int getProcessedCount() {
		return processed;
	}

	/**
	 * Executes the query, fills the result with columns, rows and statistics
	 * and closes the statement.
	 * @throws GarvoRoException
	 */
	public SQLCommandResult execute1() throws GarvoRoException {
		try {

			// execute returns an empty result, or null when there is no sql string. The columns and
			// rows live in this object's fields, so they are copied over here.
			SQLCommandResult processResult = execute();
			if (processResult == null) {
				processResult = new SQLCommandResult();
			}
			processResult.setColumns(this.getColumns());
			processResult.setRows(this.getRows());
			processResult.setProcessedRows(this.getProcessedCount());
			processResult.setQueryTime(this.getQueryTime());

			// A command built from a list has no single sql string, so the list is reported
			// instead.
			if (this.getSqlString() == null) {
				processResult.setSqlStrings(this.getSqlStrings());
			} else {
				processResult.setSqlString(this.getSqlString());
			}

			return processResult;
		} catch (GarvoRoException e) {
			throw e;
		} finally {
			// The statement is closed whether the query succeeds or fails.
			close();
		}
	}

	/**
	 * Executes the SQL query. Columns and rows are available afterwards via
	 * getColumns() and getRows().
	 * 
	 * @return result of the query, or null if there is no sql string
	 * @throws GarvoRoException
	 */
	public SQLCommandResult execute() throws GarvoRoException {
		// A null or empty sql string gives a null result, not an empty one.
		if (sql == null || sql.equals("")) {
			return null;
		}

		return executeQuery();
	}
	
	private SQLCommandResult executeQuery() throws GarvoRoException {
		
		SQLCommandResult processResult = new SQLCommandResult();
		
		try {
			// A fetch size only applies to a forward-only, read-only statement like this one.
			stmt = getConnection().createStatement(
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			long time = System.currentTimeMillis();
			if (fetchSize != -1) {
				stmt.setFetchSize(fetchSize);
			}
			stmt.execute(sql);
			
			
			// This runs before the clock stops, so queryTime includes reading all rows.
			processResults();
			
			long timeMS = System.currentTimeMillis() - time;
			queryTime = timeMS / 1000.0;

		} catch (SQLException e) {
			
			try {
				// On a link failure or a closed connection, the command reconnects, restores the
				// last selected database and runs the query again.
				if ("08S01".equals(e.getSQLState()) || getConnection().isClosed()) {
					conObj.connect();
					if (conObj.getLastSelectedDb() != null) {
						SQLUtils.changeDb(conObj, conObj.getLastSelectedDb());
					}
					return execute();
				}
					throw new GarvoRoException(new ExMessage(e));
			} catch (SQLException ee) {
				throw new GarvoRoException(new ExMessage(ee));
			}
			
		}
		
		// This result carries no data; callers read the columns and rows through getColumns and
		// getRows.
		return processResult;
	}

	/**
	 * Never returns null; a missing connection throws instead.
	 */
	private Connection getConnection() throws GarvoRoException {
		if (conObj == null || conObj.getConnection() == null) {
			throw new GarvoRoException("Choose connection or connect!");
		}
		return conObj.getConnection();
	}

	/**
	 * Executes an update statement. Statements without a where clause and
	 * truncate or drop statements have to be confirmed by the user first.
	 * 
	 * @return result with the number of affected records.
	 */
	@Deprecated
	public SQLCommandResult executeUpdate() throws GarvoRoException {

		if (sql == null || sql.equals("") || getConnection() == null) {
			return null;
		}

		try {

			// UPDATE and DELETE without "where" need a confirmation, and so do TRUNCATE and DROP.
			// Any answer but yes aborts with an exception.
			if (sql.toLowerCase().startsWith("update")
					|| sql.toLowerCase().startsWith("delete")) {

				if (sql.toLowerCase().indexOf("where") == -1) {
					if (JOptionPane.YES_OPTION != JOptionPane
							.showConfirmDialog(null,
									"Missing where clause.. Do you want to proceed?",
									"Danger!", JOptionPane.YES_NO_OPTION)) {
						throw new GarvoRoException("User abort.");
					}
				}

			} else if (sql.toLowerCase().startsWith("truncate")
					|| sql.toLowerCase().startsWith("drop")) {
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
						null, "Do you really want to proceed?", "Danger!",
						JOptionPane.YES_NO_OPTION)) {
					throw new GarvoRoException("User abort.");
				}
			}

			long time = System.currentTimeMillis();
			stmt = getConnection().createStatement();
			stmt.executeUpdate(sql);

			long timeResult = System.currentTimeMillis() - time;
			queryTime = timeResult / 1000.0;

			isUpdate = true;
			processed = stmt.getUpdateCount();

			
			SQLCommandResult processResult = new SQLCommandResult();
			processResult.setProcessedRows(processed);
			processResult.setQueryTime(getQueryTime());
			processResult.setUpdate(isUpdate());
			
			if (getSqlString() == null) {
				processResult.setSqlStrings(getSqlStrings());
			} else {
				processResult.setSqlString(getSqlString());
			}

			return processResult;

		} catch (SQLException e) {
			// On a link failure the sql is run again through execute1, which reconnects, and its
			// result holds the affected rows.
			if ("08S01".equals(e.getSQLState())) {
				SQLCommandResult processResult = execute1();
				processResult.setUpdate(true);
				return processResult;
			}

			throw new GarvoRoException(e);

		} finally {
			close();
		}
	}

	public String getSqlString() {
		return sql;
	}

	public List<String> getSqlStrings() {
		return sqls;
	}

	public Statement getStmt() {
		return stmt;
	}

	/**
	 * The rs field is final and null, so this returns the statement's current result set. It is
	 * null when there is no statement or the statement produced an update count.
	 */
	public ResultSet getRs() throws GarvoRoException {
		try {
			if (rs != null) {
				return rs;
			}
			if (stmt != null && rs == null) {
				return stmt.getResultSet();
			}
			return null;
		} catch (Exception e) {
			throw new GarvoRoException(e.toString());
		}
	}

	/**
	 * Errors while closing are swallowed so that close can sit in finally blocks.
	 */
	public void close() {
		try {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
			// errors on closing are ignored
		}
	}

	public List<Column> getColumns() {
		return cols;
	}
	
	public List<Row> getRows() {
		return rows;
	}

	/**
	 * Reads the columns of the current result set and, if rows are to be
	 * processed, stores all rows and counts them.
	 * 
	 * @throws SQLException
	 * @throws GarvoRoException
	 */
	private void processResults() throws SQLException, GarvoRoException {

		// The rows are reset on every run. processed counts the rows read, or the rows changed by a
		// statement without a result set.
		rows = new ArrayList<Row>();
		processed = 0;
		ResultSet rs = getRs();
		if (rs != null) {
			cols = processMetaData(rs);
			if (isProcessRows()) {
				while (rs.next()) {
					rows.add(getOneRowFromRs(rs, encoding));
					processed++;
				}
				// The result set is closed here only when rows were read. Otherwise it stays open
				// until the statement is closed.
				rs.close();
			}
		} else {
			processed = stmt.getUpdateCount();
		}
	}

	/**
	 * If SqlStatement is specified and if it is marked with keepColSettings flag then
	 * processes the metadata of the resultset and updates the column visibility.
	 * @param rs
	 * @return columns of the result set
	 * @throws SQLException
	 */
	private List<Column> processMetaData(ResultSet rs) throws SQLException {
		if (sqlStatement == null || !sqlStatement.isKeepColSettings()) {
			return SQLUtils.processMetaData(rs);
		}
		//fetching settings
		Map<String, Column> colMap = sqlStatement.getColumnsMap();
		
		List<Column> cols = SQLUtils.processMetaData(rs);
		if (colMap.size() != 0) {
			updateColumnSettings(colMap, cols);
		}
		return cols;
	}

	private void updateColumnSettings(Map<String, Column> colMap,
			List<Column> cols) {
		for (Column col : cols) {
			// A column is hidden only when a column of the same name was hidden in the previous
			// result. New columns keep their default visibility.
			Column colResOld = colMap.get(col.getName());
			if (colMap.containsKey(col.getName()) && !colResOld.isVisible()) {
				col.setVisible(false);
			}
		}
	}

	private Row getOneRowFromRs(ResultSet rs, String encoding)
			throws SQLException, GarvoRoException {
		return SQLUtils.getOneRowFromRs(cols, rs, encoding, false);
	}

	private boolean isProcessRows() {
		return processRows;
	}

	public void setProcessRows(boolean processRows) {
		this.processRows = processRows;
	}

	/**
	 * Always false, because the field is final.
	 */
	public boolean isMaximumReached() {
		return maximumReached;
	}

	/**
	 * no limit means to load all records
	 */
	public void setMaximumNoLimit() {
		maximum = MAX_NOLIMIT;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
		
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	
}
