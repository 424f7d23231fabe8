package garvoro.ui.table;

import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.SqlTablePanel;

/**
 * Read-only table of a statement's result: the tables list, a description or a console query.
 * It keeps its SQL so that a refresh runs it again.
 */
public class SqlTable extends MyTable {

	private static final long serialVersionUID = 1L;

	private String sqlString;

	public SqlTable(SqlTableModel model) {
		super(model);
	}

	public void setPanel(SqlTablePanel panel) {
		setFrame(panel);
	}

	/**
	 * Clears the rows and forgets the SQL.
	 */
	public void reset() {
		sqlString = null;
		clear();
		finishTable();
	}

	public void setColumns(List<Column> columns) {
		getSqlModel().setColumns(columns);
		finishTable();
	}

	public void setResult(List<Row> rows) {
		getSqlModel().setRows(rows);
		finishTable();
	}

	public void setValues(SQLCommandResult result) {
		getSqlModel().setColumns(result.getColumns());
		setResult(result.getRows());
	}

	/**
	 * Shows the result and keeps its first statement for a later refresh.
	 */
	public void setFromSqlCommandResult(SQLCommandResult result) {
		setValues(result);
		sqlString = result.getSqlStrings() == null || result.getSqlStrings().isEmpty() ? null : result.getSqlStrings().get(0);
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;
	}

	public Row getRow(int row) {
		return getSqlModel().getRow(row);
	}

	@Override
	public SQLCommandResult refreshData(ConnectionObject dbConnection, String encoding, boolean keepColSettings) throws GarvoRoException {
		SQLCommandResult result = new SQLCommand(sqlString, dbConnection, encoding).execute1();
		setValues(result);
		return result;
	}
}
