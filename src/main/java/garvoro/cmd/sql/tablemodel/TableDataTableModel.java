package garvoro.cmd.sql.tablemodel;

import java.util.List;

import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SqlStatement;

/**
 * Model of the data tab: the rows of one table, the statement that selects them (sorts, limit,
 * condition) and the one row being inserted or updated.
 */
public class TableDataTableModel extends SqlTableModel {

	private static final long serialVersionUID = 1L;

	private String tableName;
	private SqlStatement statement = new SqlStatement(null);
	private int editRow = -1;
	private boolean inserting = false;
	private Row original = null;

	public String getTableName() {
		return tableName;
	}

	/**
	 * Another table gets a new statement and drops the rows and columns of the previous one.
	 */
	public void setTableName(String tableName) {
		if (tableName == null || !tableName.equals(this.tableName)) {
			this.tableName = tableName;
			statement = new SqlStatement(tableName);
			clear();
		}
	}

	public SqlStatement getStatement() {
		return statement;
	}

	@Override
	public void setRows(List<Row> rows) {
		endEdit();
		super.setRows(rows);
	}

	/**
	 * Appends a row of nulls and makes it the edited one; returns its index.
	 */
	public int startInsert() {
		Row row = new Row(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			row.add(null);
		}
		rows.add(row);
		editRow = rows.size() - 1;
		inserting = true;
		fireTableRowsInserted(editRow, editRow);
		return editRow;
	}

	/**
	 * Makes the row editable and keeps a copy of its values.
	 */
	public void startUpdate(int row) {
		original = new Row(columns.size());
		original.addAll(rows.get(row));
		editRow = row;
	}

	public void endEdit() {
		editRow = -1;
		inserting = false;
		original = null;
	}

	public int getEditRow() {
		return editRow;
	}

	public boolean isInserting() {
		return inserting;
	}

	/**
	 * The values of the updated row before editing.
	 */
	public Row getOriginal() {
		return original;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return row == editRow;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		rows.get(row).set(modelIndex(col), value);
		fireTableCellUpdated(row, col);
	}
}
