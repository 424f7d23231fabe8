package garvoro.cmd.sql;

import java.util.ArrayList;

/**
 * The cells of one result row, in column order; the cells are kept as read.
 */
public class Row extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public Row(int capacity) {
		super(capacity);
	}

	public String getString(int index) {
		Object o = get(index);
		return o == null ? null : o.toString();
	}
}
