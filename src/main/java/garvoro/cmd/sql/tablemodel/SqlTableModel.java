package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.dom.Column;

/**
 * Read-only model of a result: all its columns and rows; only the visible columns are shown.
 */
public class SqlTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected List<Column> columns = new ArrayList<Column>();
	protected List<Row> rows = new ArrayList<Row>();
	/** Model column index of each shown column. */
	private List<Integer> shown = new ArrayList<Integer>();

	public void setColumns(List<Column> columns) {
		this.columns = columns == null ? new ArrayList<Column>() : columns;
		columnsChanged();
	}

	public void setRows(List<Row> rows) {
		this.rows = rows == null ? new ArrayList<Row>() : rows;
		fireTableDataChanged();
	}

	public void clear() {
		rows = new ArrayList<Row>();
		setColumns(null);
	}

	/**
	 * Recomputes the shown columns after a visibility change.
	 */
	public void columnsChanged() {
		shown = new ArrayList<Integer>();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isVisible()) {
				shown.add(i);
			}
		}
		fireTableStructureChanged();
	}

	public List<Column> getColumns() {
		return columns;
	}

	public Row getRow(int row) {
		return rows.get(row);
	}

	/**
	 * Index of the named column among all columns, -1 when absent.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	protected int modelIndex(int col) {
		return shown.get(col);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return shown.size();
	}

	@Override
	public String getColumnName(int col) {
		return columns.get(modelIndex(col)).getName();
	}

	@Override
	public Object getValueAt(int row, int col) {
		return rows.get(row).get(modelIndex(col));
	}
}
