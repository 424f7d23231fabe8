package garvoro.ui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.tablemodel.SqlTableModel;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.panel.TablePanel;

/**
 * Base of the tables shown in a TablePanel: a row selection in the grid is copied to the panel's
 * row header, and rows can be written as delimited text.
 */
public abstract class MyTable extends JTable {

	private static final long serialVersionUID = 1L;

	private TablePanel frame;

	public MyTable(SqlTableModel model) {
		super(model);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (frame != null && !e.getValueIsAdjusting()) {
					frame.setSelectedRows(getSelectedRows());
				}
			}
		});
	}

	protected SqlTableModel getSqlModel() {
		return (SqlTableModel) getModel();
	}

	public void setFrame(TablePanel frame) {
		this.frame = frame;
	}

	public void setSelectedIndicies(int[] rows) {
		clearSelection();
		for (int row : rows) {
			addRowSelectionInterval(row, row);
		}
	}

	/**
	 * Names of the shown columns, in view order.
	 */
	public List<String> getColNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < getColumnCount(); i++) {
			names.add(getColumnName(i));
		}
		return names;
	}

	/**
	 * The shown cells of a row joined by the terminator. Numbers are written as they are, other
	 * values as text between string delimiters (a delimiter inside is doubled), null as nothing.
	 * Text cells are written as shown; the writer applies the file's charset.
	 */
	public String getLineAsString(int row, String fieldsTerminator, String stringDelimiter, String charset) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < getColumnCount(); i++) {
			if (i != 0) {
				sb.append(fieldsTerminator);
			}
			Object value = getValueAt(row, i);
			if (value instanceof Number) {
				sb.append(value);
			} else if (value != null) {
				String text = value.toString();
				if (!stringDelimiter.isEmpty()) {
					text = text.replace(stringDelimiter, stringDelimiter + stringDelimiter);
				}
				sb.append(stringDelimiter).append(text).append(stringDelimiter);
			}
		}
		return sb.toString();
	}

	public void clear() {
		getSqlModel().clear();
	}

	/**
	 * Refreshes the row header after the rows changed.
	 */
	public void finishTable() {
		if (frame != null) {
			frame.getRowHeader().revalidate();
			frame.getRowHeader().repaint();
		}
		revalidate();
		repaint();
	}

	public abstract SQLCommandResult refreshData(ConnectionObject dbConnection, String encoding, boolean keepColSettings) throws GarvoRoException;
}
