package garvoro.cmd.utils;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.sql.Row;

/**
 * Conversions of result rows.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * The first cell of each row as text.
	 */
	public static List<String> getResultAsStringList(List<Row> rows) {
		List<String> list = new ArrayList<String>();
		if (rows != null) {
			for (Row row : rows) {
				list.add(row.getString(0));
			}
		}
		return list;
	}
}
