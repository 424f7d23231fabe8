package garvoro.cmd.utils;

import garvoro.cmd.sql.ColumnSort;
import garvoro.cmd.sql.SqlStatement;
import garvoro.utils.StringUtil;

/**
 * Builders of the SQL that the tree, the tabs and the console run. Names are quoted with
 * backticks.
 */
public final class SQLStringUtils {

	private SQLStringUtils() {
	}

	/**
	 * The name in backticks, a backtick inside doubled.
	 */
	public static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	public static String trimSqlFromSpaces(String sql) {
		return sql == null ? null : sql.trim();
	}

	public static String getExplainSql(String sql) {
		return "explain " + sql;
	}

	public static String getDescSql(String tb) {
		return "describe " + quote(tb);
	}

	public static String getAnalyzeTb(String tb) {
		return "analyze table " + quote(tb);
	}

	public static String getOptimizeTb(String tb) {
		return "optimize table " + quote(tb);
	}

	public static String getCheckTb(String tb) {
		return "check table " + quote(tb);
	}

	public static String getRepairTbSql(String tb) {
		return "repair table " + quote(tb);
	}

	public static String getShowCrTb(String tb) {
		return "show create table " + quote(tb);
	}

	public static String getShowCrDb(String db) {
		return "show create database " + quote(db);
	}

	public static String sqlChangeDb(String db) {
		return "use " + quote(db);
	}

	public static String getDropDbSql(String db) {
		return "drop database " + quote(db);
	}

	public static String sqlTruncateTbSql(String tb) {
		return "truncate table " + quote(tb);
	}

	/**
	 * The select of a data tab: the statement's condition text as the where clause, its sorts in
	 * click order, and its limit when howMany is above 0.
	 */
	public static String builtSelectSql(SqlStatement stmt) {
		StringBuffer sb = new StringBuffer("select * from ").append(quote(stmt.getTableName()));
		if (!StringUtil.isNullOrEmtpyString(trimSqlFromSpaces(stmt.getSqlString()))) {
			sb.append(" where ").append(stmt.getSqlString());
		}
		String sep = " order by ";
		for (ColumnSort sort : stmt.getOrderedSorts()) {
			if (sort.getSortType() != ColumnSort.SortType.NONE) {
				sb.append(sep).append(quote(sort.getName())).append(' ').append(sort.getSortType().name().toLowerCase());
				sep = ", ";
			}
		}
		if (stmt.getLimitHowMany() > 0) {
			sb.append(" limit ").append(Math.max(0, stmt.getLimitFrom())).append(", ").append(stmt.getLimitHowMany());
		}
		return sb.toString();
	}
}
