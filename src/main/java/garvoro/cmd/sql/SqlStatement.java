/*
 * Holds the state for building a select: a table name, per-column sorts, limit offset and count,
 * and column settings kept from an earlier result. Sorts are keyed by column name in a map that
 * stays null until the first addSort or setSort, so each sort reader treats null as no sorts.
 * addSort cycles an existing column's sort type or adds a new one, removeSort steps it back, and
 * update then drops any entry whose type is NONE. getOrderedSorts returns the entries in
 * ColumnSort's natural order.
 */
package garvoro.cmd.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.sql.dom.Column;

public class SqlStatement implements ISqlStatement {
	
	private String tableName;
	private Map<String, ColumnSort> sorts;
	private int limitFrom;
	private int limitHowMany;
	
	/**
	 * keeps column settings (visibility) of the previous result
	 */
	private boolean keepColSettings;
	/**
	 * Column settings by column name; only the no-argument constructor sets this up as an empty
	 * map.
	 */
	private Map<String, Column> columnsMap;
	private String sqlString;
	
	public SqlStatement() {
		columnsMap = new HashMap<String, Column>();
		
	}
	
	public SqlStatement(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}
	
	public void addSort(String columnName) {
		if (sorts == null) {
			sorts = new HashMap<String, ColumnSort>();
		}
		ColumnSort columnSort = sorts.get(columnName);
		if (columnSort != null) {
			columnSort.nextSortType();
			sorts.put(columnName, columnSort);
		} else {
			// A new sort gets the current sort count plus one, so with two sorts present it gets
			// 3.
			columnSort = new ColumnSort(columnName, getSortSize() + 1);
			sorts.put(columnName, columnSort);
		}
	}
	
	public void update() {
		// Names are gathered first and removed after the loop, since removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		List<String> colNamesForRemove = new ArrayList<String>();
		if (sorts != null) {
			for (String columnName : sorts.keySet()) {
				ColumnSort columnSort = sorts.get(columnName);
				if (ColumnSort.SortType.NONE.equals(columnSort.getSortType())) {
					colNamesForRemove.add(columnName);
				}
			}
			for (String columnName : colNamesForRemove) {
				sorts.remove(columnName);
			}
		}
	}

	public void setSort(String columnName) {
		// Replacing the map first makes getSortSize return 0, so the single remaining sort always
		// gets 1.
		sorts = new HashMap<String, ColumnSort>();
		sorts.put(columnName, new ColumnSort(columnName, getSortSize() + 1));
	}

	public boolean hasSort() {
		if (getSortSize() > 0) {
			return true;
		}
		return false;
	}

	public void removeSort(String columnName) {
		if (sorts != null) {
			ColumnSort columnSort = sorts.get(columnName);
			if (columnSort != null) {
				columnSort.previousSortType();
				// Drops the column's entry if stepping back left its type at NONE.
				update();
			}
		}
	}

	public ColumnSort.SortType getSortForColumn(String columnName) {
		if (sorts != null) {
			ColumnSort columnSort = sorts.get(columnName);
			if (columnSort != null) {
				return columnSort.getSortType();
			}
		}
		return ColumnSort.SortType.NONE;
	}
	
	public int getSortSize() {
		return (sorts == null ? 0 : sorts.size());
	}
	
	public List<ColumnSort> getOrderedSorts() {
		if (sorts != null) {
			List<ColumnSort> sts = new ArrayList<ColumnSort>(sorts.size());
			for (ColumnSort columnSort : sorts.values()) {
				sts.add(columnSort);
			}
			// The order comes from ColumnSort's natural ordering, not from the map, whose
			// iteration order is unspecified.
			Collections.sort(sts);
			return sts;
		}
		return Collections.emptyList();
	}

	public int getLimitFrom() {
		return limitFrom;
	}

	public void setLimitFrom(int limitFrom) {
		this.limitFrom = limitFrom;
	}

	public int getLimitHowMany() {
		return limitHowMany;
	}

	public void setLimitHowMany(int limitHowMany) {
		this.limitHowMany = limitHowMany;
	}

	/* (non-Javadoc)
	 * @see garvoro.cmd.sql.ISqlStatement#isKeepColSettings()
	 */
	@Override
	public boolean isKeepColSettings() {
		return keepColSettings;
	}

	/**
	 * @param keepColSettings the keepColSettings to set
	 */
	public void setKeepColSettings(boolean keepColSettings) {
		this.keepColSettings = keepColSettings;
	}

	/**
	 * @return the columnsMap
	 */
	public Map<String, Column> getColumnsMap() {
		return columnsMap;
	}

	/**
	 * @param columnsMap the columnsMap to set
	 */
	public void setColumnsMap(Map<String, Column> columnsMap) {
		this.columnsMap = columnsMap;
	}

	public String getSqlString() {
		return sqlString;
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;
	}
	
}
