package garvoro.ui.table;

import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.tablemodel.SqlTableModel;

/**
 * The tables tab, filled by "show table status" (or "show tables").
 */
public class TablesTable extends SqlTable {

	private static final long serialVersionUID = 1L;

	public TablesTable(SqlTableModel model) {
		super(model);
	}

	/**
	 * The Collation cell of the row whose Name is the table; null when the table, the row or the
	 * column is missing.
	 */
	public String getCollation(String tableName) {
		int nameCol = getSqlModel().indexOf("Name");
		int collationCol = getSqlModel().indexOf("Collation");
		if (tableName == null || nameCol < 0 || collationCol < 0) {
			return null;
		}
		for (int i = 0; i < getSqlModel().getRowCount(); i++) {
			Row row = getSqlModel().getRow(i);
			if (tableName.equals(row.getString(nameCol))) {
				return row.getString(collationCol);
			}
		}
		return null;
	}
}
