/*
 * Runs MySQL administrative and query statements through SQLCommand on a given ConnectionObject,
 * and converts JDBC result sets into the program's Column and Row types. processMetaData gives
 * each result column a Java class from its java.sql.Types code. getOneRowFromRs then reads the
 * current row with the getter that class selects, so both must use the same column list in the
 * same order. Some helpers close their command before returning, while showCreateTable returns the
 * executed command itself.
 */
package garvoro.cmd.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.dom.Column;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Util;

public final class SQLUtils {

	private SQLUtils() {
	}

	/**
	 * Runs the statement from SQLStringUtils.sqlChangeDb, then marks db on the connection object;
	 * a failing execute1 throws before the mark is set.
	 */
	public static SQLCommandResult changeDb(ConnectionObject connectionObject, String db) throws GarvoRoException {
        SQLCommandResult sqcr = new SQLCommand(SQLStringUtils.sqlChangeDb(db),
                connectionObject).execute1();
        connectionObject.setDatabaseMarked(db, true);
        return sqcr;
    }
	
	/**
	 * Converts the rows of the show tables result into strings with
	 * CollectionUtils.getResultAsStringList.
	 */
	public static List<String> getTables(ConnectionObject connectionObject) throws GarvoRoException {
		return CollectionUtils.getResultAsStringList(showTables(connectionObject).getRows()); 
	}
	
	public static SQLCommandResult showTables(ConnectionObject connectionObject) throws GarvoRoException {
		StringBuffer sb = new StringBuffer();
        sb.append("show tables");
        return new SQLCommand(sb.toString(), connectionObject).execute1();
    }
	
	/**
	 * The table name is appended as given, e.g. users gives show create table users; the executed
	 * command is returned unclosed so its results can be read through it.
	 */
	public static SQLCommand showCreateTable(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
		StringBuffer sb = new StringBuffer();
        sb.append("show create table").append(" ");
        sb.append(tablename);

        SQLCommand retVal = new SQLCommand(sb.toString(), connectionObject);
        retVal.execute();

        return retVal;
    }
    
    public static SQLCommandResult executeShowDb(ConnectionObject connectionObject) throws SQLException, GarvoRoException {
        SQLCommand showDBSql = new SQLCommand("show databases", connectionObject);

        showDBSql.setMaximumNoLimit();
        return showDBSql.execute1();
    }
    
    public static SQLCommandResult dropDb(ConnectionObject connectionObject, String dbname) throws GarvoRoException {
        SQLCommand dropDbSql = new SQLCommand(SQLStringUtils.getDropDbSql(dbname), connectionObject);
        SQLCommandResult result = dropDbSql.execute1();
        dropDbSql.close();
        return result;
    }
    
    public static SQLCommandResult dropTb(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
        StringBuffer sb = new StringBuffer();
        sb.append("drop").append(" ");
        sb.append("table").append(" ");
        // The name is wrapped in backticks, e.g. orders gives drop table `orders`.
        sb.append("`").append(tablename).append("`");

        return new SQLCommand(sb.toString(), connectionObject).execute1();
    }
   
    public static SQLCommandResult exeCrtSql(ConnectionObject connectionObject, String sql) throws GarvoRoException {
        SQLCommand crtSql = new SQLCommand(sql, connectionObject);
        return crtSql.execute1();
    }
    
    public static SQLCommandResult truncateTb(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
        SQLCommand truncate = new SQLCommand(SQLStringUtils.sqlTruncateTbSql(tablename), connectionObject);
        return truncate.execute1();
    }

    /**
     * Executes with execute and closes the command before returning it, so the caller receives an
     * already closed command; truncateTb returns the result instead.
     */
    public static SQLCommand truncateTbOld(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
        SQLCommand truncate = new SQLCommand(SQLStringUtils.sqlTruncateTbSql(tablename), connectionObject);
        truncate.execute();
        truncate.close();
        return truncate;
    }
    
    /**
     * Returns the count from select count(*), or -1 when the query yields null rows, no rows or
     * more than one row. The cell must hold a BigInteger or the cast throws, and intValue keeps
     * only the low 32 bits, so counts above Integer.MAX_VALUE do not survive.
     */
    public static int getRowCount(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
    	StringBuffer sbCount = new StringBuffer("select count(*)");
        sbCount.append(" ").append("from").append(" ");
        sbCount.append("`").append(tablename).append("`");
        SQLCommand sqlCount = new SQLCommand(sbCount.toString(), connectionObject);
        sqlCount.execute();

        List<Row> resultCount = sqlCount.getRows();
        int countRow = -1;
        if (resultCount != null && resultCount.size() == 1) {
            BigInteger big = (BigInteger)resultCount.get(0).get(0);

            countRow = big.intValue();
        }

        sqlCount.close();
        
        return countRow;
    }
    
    /**
     * Builds one entry per SHOW CHARACTER SET row from the third cell (index 2, the default
     * collation in MySQL's output), lower-cased and passed to Util.getEncodingFromCollation; a
     * null rows list gives null.
     */
    public static List<String> getCharacterSet(ConnectionObject connectionObject) throws GarvoRoException {
        List<Row> list = new SQLCommand("SHOW CHARACTER SET", connectionObject).execute1().getRows();
        if (list != null) {
            Iterator<Row> it = list.iterator();
            List<String> charsets = new ArrayList<String>();
            while (it.hasNext()) {
                Row row = it.next();
                String encoding = Util.getEncodingFromCollation(row.getString(2).toLowerCase());
                charsets.add(encoding);
            }

            return charsets;
        }
        else {
            return null;
        }
    }
    
    /**
     * Collects Column_name from each show index row whose Key_name is exactly PRIMARY, in row
     * order; e.g. rows (PRIMARY,a), (PRIMARY,b), (idx_c,c) give [a, b]. No primary key yields
     * null, not an empty list.
     */
    public static List<String> getPrimaryKey(ConnectionObject connectionObject, String tablename) throws GarvoRoException {
        StringBuffer sb = new StringBuffer("show index from ");
        sb.append(" ").append("`").append(tablename).append("`");

        SQLCommand showIndex = new SQLCommand(sb.toString(), connectionObject);
        showIndex.execute();
        List<String> pks = new ArrayList<String>();
        List<Column> columns = showIndex.getColumns();
        List<Row> rows = showIndex.getRows();
        
        // Positions are looked up by label, so the code does not depend on where these columns sit
        // in the show index output.
        int indexKeyName = getColumnIndex(columns, "Key_name");
        int indexColumnName = getColumnIndex(columns, "Column_name");

        Iterator<Row> rowIt = rows.iterator();
        while (rowIt.hasNext()) {
            Row row = rowIt.next();
            if ("PRIMARY".equals(row.getString(indexKeyName))) {
                String column = row.getString(indexColumnName);
                pks.add(column);
            }
        }

        showIndex.close();
        return pks == null || pks.isEmpty() ? null : pks;
    }
    
    /**
     * Zero-based position of the first exact, case-sensitive name match; -1 for a null or empty
     * list, a null name or no match. E.g. [Table, Non_unique, Key_name] with Key_name gives 2.
     */
    private static int getColumnIndex(List<Column> columns, String column) {
        if (columns != null && columns.size() > 0 && column != null) {
            int loc = 0;
            for (Column col : columns) {
                if (column.equals(col.getName())) {
                    return loc;
                }

                loc++;
            }
        }

         return -1;
    }
    
    public static String getDbCharset(String schema, ConnectionObject connectionObject) throws GarvoRoException {
        // Switching first matters because character_set_database reports the current default
        // database's character set; the connection stays on schema afterwards.
        changeDb(connectionObject, schema);
        SQLCommand cmd = new SQLCommand("show variables like 'character_set_database'", connectionObject);
        cmd.execute();
        List<Row> rowsSingle = cmd.getRows();
        String dbcharset = null;

        if (rowsSingle != null && rowsSingle.size() == 1) {
            // Index 1 is the Value cell of the single Variable_name/Value row; any other row count
            // leaves the result null.
            dbcharset = rowsSingle.get(0).getString(1);
        }

        cmd.close();
        return dbcharset;
    }
    
    /**
     * Reads the current row into a Row, one value per column, choosing the JDBC getter from each
     * Column's class. JDBC columns start at 1, hence j - 1 into the list. empty2null affects only
     * String columns, where a zero-length value becomes null.
     */
    public static Row getOneRowFromRs(List<Column> columns, ResultSet rsResult, String encoding, boolean empty2null)
        throws SQLException, GarvoRoException {
        Row rowResult = new Row(columns.size());

        for (int j = 1; j <= columns.size(); j++) {
            Class<?> valueClz = columns.get(j - 1).getClazz();

            if (String.class.equals(valueClz)) {
                // String columns are read as raw bytes and kept with encoding in a StringObject,
                // so the driver does not decode the text here.
                byte[] val = rsResult.getBytes(j);
                if (val == null || (empty2null && val.length == 0)) {
                    rowResult.add(null);
                } else {
                    rowResult.add(new StringObject(val, encoding));
                }
            }
            else if (Blob.class.equals(valueClz)) {
                Blob val = rsResult.getBlob(j);
                if (val != null) {
                    rowResult.add(val);
                }
                else {
                    rowResult.add(null);
                }
            }
            else if (Boolean.class.equals(valueClz)) {
                // For SQL NULL these primitive getters return false or 0, so wasNull tells NULL
                // from zero.
                boolean val = rsResult.getBoolean(j);
                rowResult.add(rsResult.wasNull() ? null : val);
            }
            else if (Long.class.equals(valueClz)) {
                long val = rsResult.getLong(j);
                rowResult.add(rsResult.wasNull() ? null : val);
            }
            else if (Integer.class.equals(valueClz)) {
                int val = rsResult.getInt(j);
                rowResult.add(rsResult.wasNull() ? null : val);
            }
            else if (BigDecimal.class.equals(valueClz)) {
                BigDecimal val = rsResult.getBigDecimal(j);
                rowResult.add(val);
            }
            else if (BigInteger.class.equals(valueClz)) {
                // Reading as text and parsing keeps values beyond Long.MAX_VALUE exact; e.g.
                // 18446744073709551615 from a BIGINT UNSIGNED column fits a BigInteger but not
                // getLong.
                String big = rsResult.getString(j);
                if (big != null) {
                    rowResult.add(new BigInteger(big));
                }
                else {
                    rowResult.add(null);
                }
            }
            else if (Calendar.class.equals(valueClz)) {
                Object objTimeStamp = rsResult.getString(j);

                if (objTimeStamp instanceof Timestamp || objTimeStamp == null) {
                    rowResult.add(objTimeStamp);
                }
                else {
                    // Non-null text is parsed with this pattern into a Timestamp; parse ignores
                    // trailing text, so a fractional part such as .0 after the seconds is dropped.
                    // Text failing both attempts raises GarvoRoException with the first error's
                    // message.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // MySQL zero date cannot be parsed, keep it as text
                        if ("0000-00-00 00:00:00".equals(objTimeStamp.toString())) {
                            rowResult.add(objTimeStamp.toString());
                        } else {
                            Date date = sdf.parse(objTimeStamp.toString());
                            rowResult.add(new Timestamp(date.getTime()));
                        }
                    }
                    catch (ParseException pe) {
                    	try {
                    		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(objTimeStamp.toString());
                            rowResult.add(new Timestamp(date.getTime()));
                    	} catch (ParseException e) {
                    		throw new GarvoRoException(pe.getMessage());
                    	}
                    }
                }
            }
            else if (Date.class.equals(valueClz)) {
                rowResult.add(rsResult.getDate(j));
            } else if (Byte.class.equals(valueClz)) {
                byte val = rsResult.getByte(j);
                rowResult.add(rsResult.wasNull() ? null : val);
            } else {

                // Any other class falls back to getObject and stores its toString text, with null
                // kept as null.
                Object obj = rsResult.getObject(j);
                if (obj != null) {
                    rowResult.add(obj.toString());
                } else {
                    rowResult.add(null);
                }
            }
        }

        return rowResult;
    }
    
    /**
     * Builds one Column per result column in JDBC order, named by its label so AS aliases are
     * used; types not listed, e.g. Types.TIME, fall back to String and are read as raw bytes.
     */
    public static List<Column> processMetaData(ResultSet rsResult) throws SQLException {
        ResultSetMetaData rsmd = rsResult.getMetaData();

        int count = rsmd.getColumnCount();
        List<Column> result = new ArrayList<Column>(count);

        for (int i = 1; i <= count; i++) {
            Column c = new Column();
            c.setName(rsmd.getColumnLabel(i));
            c.setType(rsmd.getColumnType(i));

            switch (c.getType()) {
                // Byte is the class ValueTransformerFactory pairs with ByteTransformer, which
                // renders it as b'0' or b'1'.
                case Types.BIT:
                    if (c.getSize() == 1) {
                        c.setClazz(Byte.class);
                    } else {
                        c.setClazz(Byte.class);
                    }

                    break;

                // Binary and large-object types map to String too, so their values are read as
                // bytes into a StringObject rather than through getBlob.
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARBINARY:
                case Types.CLOB:
                case Types.BLOB:
                    c.setClazz(String.class);
                    break;

                case Types.TINYINT:
                case Types.SMALLINT:
                    c.setClazz(java.lang.Integer.class);
                    break;

                // INTEGER shares BigInteger with BIGINT, so even 32-bit values are read as text
                // and parsed.
                case Types.BIGINT:
                case Types.INTEGER:
                    c.setClazz(BigInteger.class);
                    break;

                case Types.FLOAT:
                case Types.REAL:
                case Types.NUMERIC:
                case Types.DECIMAL:
                    c.setClazz(BigDecimal.class);
                    break;

                case Types.DATE:
                    c.setClazz(Date.class);
                    break;

                // TIMESTAMP maps to Calendar, which selects the text-parsing branch of
                // getOneRowFromRs; the stored value is a Timestamp, null or the zero-date text.
                case Types.TIMESTAMP:
                    c.setClazz(Calendar.class);
                    break;

                default:
                    c.setClazz(String.class);
                    break;
            }

            result.add(c);
        }

        return result;
    }
    
    
}
