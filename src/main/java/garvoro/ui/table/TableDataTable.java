/*
 * Data-tab table that edits one database table. Its model holds a SqlStatement that refreshData
 * fills with the where condition, columns and toolbar limits, then runs, replacing the columns and
 * rows. Header clicks step a column's sort and ask the panel to reload, and the header marks the
 * sort direction. Edits follow a fixed order: insertRow or updateRow opens a single pending row in
 * the model, commit writes it with a parameterised insert or update, and rollback ends it without
 * writing. Updates and deletes find rows by the primary key read from the connection.
 */
package garvoro.ui.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import garvoro.cmd.sql.ColumnSort;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.SqlStatement;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.sql.tablemodel.TableDataTableModel;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.ExMessage;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.SortableTablePanel;

/**
 * The data tab's table: loads the rows of one table with the toolbar's limit, sorts by header
 * clicks and inserts, updates and deletes rows with parameters, finding rows by primary key.
 */
public class TableDataTable extends MyTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set through setPanel. Limits, encoding and reloads come from it, so it must be set before
	 * any refresh or sort.
	 */
	private SortableTablePanel panel;
	/**
	 * Key columns read when an update starts; commit uses them for its where clause, so they
	 * belong to the row being edited.
	 */
	private List<String> primaryKey;

	public TableDataTable(TableDataTableModel model) {
		super(model);
		// The original header renderer is kept and called with the column name plus a sort mark,
		// so headers keep their default look. For example, a column sorted descending shows its
		// name followed by a down triangle.
		final TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
		getTableHeader().setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
				// The header value is the column name as shown; the statement's sort for that name
				// picks the mark, and an unsorted column gets none.
				ColumnSort.SortType sort = getTableModel().getStatement().getSortForColumn(String.valueOf(value));
				String mark = sort == ColumnSort.SortType.DESC ? " \u25BC" : sort == ColumnSort.SortType.ASC ? " \u25B2" : "";
				return headerRenderer.getTableCellRendererComponent(table, value + mark, selected, focus, row, col);
			}
		});
		getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				int col = getTableHeader().columnAtPoint(e.getPoint());
				// columnAtPoint gives -1 outside any column; such clicks are ignored.
				if (col >= 0) {
					// The view column's name is used, so a click sorts the right column even after
					// the user reorders columns.
					sortBy(getColumnName(col));
				}
			}
		});
	}

	public void setPanel(SortableTablePanel panel) {
		this.panel = panel;
		setFrame(panel);
	}

	public TableDataTableModel getTableModel() {
		return (TableDataTableModel) getModel();
	}

	/**
	 * Steps the column's sort (descending, ascending, none) and reloads.
	 */
	void sortBy(String column) {
		// The sort is changed and the statement updated before panel.refresh(), which reloads the
		// rows with the new order.
		getTableModel().getStatement().addSort(column);
		getTableModel().getStatement().update();
		panel.refresh();
	}

	@Override
	public SQLCommandResult refreshData(ConnectionObject dbConnection, String encoding, boolean keepColSettings) throws GarvoRoException {
		// A null encoding falls back to the panel's selected one. The null sql keeps the current
		// where condition.
		return refreshData(dbConnection, encoding == null ? panel.getSelEncoding() : encoding, null, true, keepColSettings);
	}

	/**
	 * Loads the table with the toolbar's limit (the limit box decides, not useLimit). A non-null sql
	 * replaces the where condition; null keeps the current one. With no table chosen yet there is
	 * nothing to load, and null is returned.
	 */
	public SQLCommandResult refreshData(ConnectionObject dbConnection, String encoding, String sql, boolean useLimit, boolean keepColSettings) throws GarvoRoException {
		SqlStatement stmt = getTableModel().getStatement();
		if (stmt.getTableName() == null) {
			return null;
		}
		if (sql != null) {
			stmt.setSqlString(sql);
		}
		// The current columns, keyed by name, are passed to the statement together with
		// keepColSettings before it runs.
		Map<String, Column> columns = new HashMap<String, Column>();
		for (Column column : getTableModel().getColumns()) {
			columns.put(column.getName(), column);
		}
		stmt.setColumnsMap(columns);
		stmt.setKeepColSettings(keepColSettings);
		// Both limits are read from the panel's toolbar on every load.
		stmt.setLimitFrom(panel.getFromLimit());
		stmt.setLimitHowMany(panel.getHowManyLimit());
		SQLCommand command = new SQLCommand(stmt, dbConnection);
		command.setEncoding(encoding);
		SQLCommandResult result = command.execute1();
		// Columns are set first, then rows, then finishTable refreshes the row header and the
		// grid.
		getTableModel().setColumns(result.getColumns());
		getTableModel().setRows(result.getRows());
		finishTable();
		return result;
	}

	public int insertRow() throws GarvoRoException {
		// Only one row can be edited at a time; a second insert or update before commit or
		// rollback is refused with a message.
		checkNoPendingEdit();
		return getTableModel().startInsert();
	}

	public void updateRow(int row, ConnectionObject dbConnection) throws GarvoRoException {
		checkNoPendingEdit();
		// The key is read before the model enters edit mode, so a table without a primary key
		// fails here and leaves no pending edit.
		primaryKey = getPrimaryKey(dbConnection);
		getTableModel().startUpdate(row);
	}

	private void checkNoPendingEdit() throws GarvoRoException {
		if (insertingOrUpdating()) {
			throw new GarvoRoException("Commit or rollback the edited row first.");
		}
	}

	private List<String> getPrimaryKey(ConnectionObject dbConnection) throws GarvoRoException {
		List<String> pk = SQLUtils.getPrimaryKey(dbConnection, getTableModel().getTableName());
		if (pk == null) {
			throw new GarvoRoException("The table has no primary key.");
		}
		return pk;
	}

	public boolean insertingOrUpdating() {
		// The model marks the absence of a pending edit with a negative edit row.
		return getTableModel().getEditRow() >= 0;
	}

	/**
	 * Deletes the rows by their primary key; returns the executed statement for the log.
	 */
	public SQLCommand deleteRows(ConnectionObject dbConnection, int[] rows) throws GarvoRoException {
		// Without a primary key nothing is deleted and the exception propagates.
		List<String> pk = getPrimaryKey(dbConnection);
		// One statement text serves all rows. For example, key id on table orders gives delete
		// from `orders` where `id` = ?, run once per selected row with that row's id.
		String sql = "delete from " + SQLStringUtils.quote(getTableModel().getTableName()) + where(pk);
		long start = System.currentTimeMillis();
		int count = 0;
		for (int row : rows) {
			// Each row runs its own executeUpdate and the counts are summed. If one fails, the
			// exception propagates and this method does not roll back the rows already processed.
			count += execute(dbConnection, sql, pkValues(pk, getTableModel().getRow(row)));
		}
		return done(sql, dbConnection, count, start);
	}

	/**
	 * Writes the inserted row (its filled cells) or the updated row (its changed cells); null when
	 * nothing is pending or nothing changed.
	 */
	public SQLCommand commit(ConnectionObject dbConnection, String charset) throws GarvoRoException {
		if (!insertingOrUpdating()) {
			return null;
		}
		// A cell still being edited is stopped first, so its value is in the row before the values
		// are read.
		if (getCellEditor() != null) {
			getCellEditor().stopCellEditing();
		}
		TableDataTableModel model = getTableModel();
		Row row = model.getRow(model.getEditRow());
		List<Column> columns = model.getColumns();
		List<Object> params = new ArrayList<Object>();
		StringBuffer names = new StringBuffer();
		String sql;
		for (int i = 0; i < columns.size(); i++) {
			Object value = row.get(i);
			// On insert a cell is written when it is non-null. On update it is written when it is
			// not the same object as the original cell, compared by reference.
			if (model.isInserting() ? value != null : value != model.getOriginal().get(i)) {
				// Names are joined with a comma. Updates add " = ?" to each, as in `name` = ?,
				// `price` = ?, while inserts keep a bare name list.
				names.append(names.length() == 0 ? "" : ", ").append(SQLStringUtils.quote(columns.get(i).getName()));
				names.append(model.isInserting() ? "" : " = ?");
				params.add(param(value));
			}
		}
		if (model.isInserting()) {
			// One ? per written value. For example, two filled cells give insert into `t` (`a`,
			// `b`) values (?, ?). With no filled cells both lists are empty.
			sql = "insert into " + SQLStringUtils.quote(model.getTableName()) + " (" + names + ") values ("
					+ String.join(", ", Collections.nCopies(params.size(), "?")) + ")";
		} else if (params.isEmpty()) {
			// An update that changed nothing ends the edit without touching the database.
			model.endEdit();
			return null;
		} else {
			sql = "update " + SQLStringUtils.quote(model.getTableName()) + " set " + names + where(primaryKey);
			// Key values come from the original row and follow the set values, matching the order
			// of ? in set then where. An update that changes a key column still finds the stored
			// row.
			params.addAll(pkValues(primaryKey, model.getOriginal()));
		}
		long start = System.currentTimeMillis();
		int count = execute(dbConnection, sql, params);
		// The edit ends only after execute succeeds. If execute throws, the row stays pending for
		// another commit or a rollback.
		model.endEdit();
		return done(sql, dbConnection, count, start);
	}

	/**
	 * Drops the pending edit; the panel reloads the rows.
	 */
	public void rollback(ConnectionObject dbConnection, String charset) {
		if (getCellEditor() != null) {
			getCellEditor().cancelCellEditing();
		}
		// Only the model's edit state is dropped; nothing is sent to the database.
		getTableModel().endEdit();
	}

	private String where(List<String> pk) {
		// For example, keys a and b give where `a` = ? and `b` = ?, with the ? order following pk.
		StringBuffer sb = new StringBuffer(" where ");
		for (int i = 0; i < pk.size(); i++) {
			sb.append(i == 0 ? "" : " and ").append(SQLStringUtils.quote(pk.get(i))).append(" = ?");
		}
		return sb.toString();
	}

	private List<Object> pkValues(List<String> pk, Row row) {
		List<Object> values = new ArrayList<Object>();
		for (String name : pk) {
			// Each key column is located by name in the model, so the values follow pk order
			// whatever the column order.
			values.add(param(row.get(getTableModel().indexOf(name))));
		}
		return values;
	}

	private static Object param(Object value) {
		// StringObject and BigInteger cells are bound as their text; other values go to setObject
		// unchanged.
		return value instanceof StringObject || value instanceof BigInteger ? value.toString() : value;
	}

	/**
	 * The executed statement for the log, with its changed rows and time.
	 */
	private static SQLCommand done(String sql, ConnectionObject dbConnection, final int count, long start) {
		// Elapsed seconds since start; for example, 1250 ms gives 1.25.
		final double time = (System.currentTimeMillis() - start) / 1000.0;
		// This SQLCommand is never executed. Its count and time are overridden so that the log
		// shows the work actually done.
		return new SQLCommand(sql, dbConnection) {

			@Override
			public int getProcessedCount() {
				return count;
			}

			@Override
			public double getQueryTime() {
				return time;
			}
		};
	}

	private static int execute(ConnectionObject dbConnection, String sql, List<Object> params) throws GarvoRoException {
		// try-with-resources closes the statement on every path. JDBC parameters are 1-based,
		// hence i + 1.
		try (PreparedStatement ps = dbConnection.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			// SQL errors are wrapped through ExMessage, whose text becomes the message the user
			// sees.
			throw new GarvoRoException(new ExMessage(e));
		}
	}
}
