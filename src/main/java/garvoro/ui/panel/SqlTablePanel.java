/*
 * Panel for SqlTable grids that passes most calls straight to the table. It reloads either from a
 * given SQL string or from a describe statement built for a table name, in both cases by setting
 * the table's SQL text first and then refreshing it. getColNamesOfCurrentTable reads the first
 * cell of each row, which matches the layout of a description result.
 */
package garvoro.ui.panel;

import java.util.ArrayList;
import java.util.List;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommandResult;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.SqlTable;

public class SqlTablePanel extends TablePanel {

    public SqlTablePanel(MainJFrame parent, SqlTable sqlTable) {
        super(parent, sqlTable);
    }

    @Override
    public SqlTable getContent() {
        return (SqlTable) super.getContent();
    }

    public void reset() {
        getContent().reset();
    }

    public void setColumns(List<Column> columns) {
        getContent().setColumns(columns);
    }

    public void setResult(List<Row> rows) {
        getContent().setResult(rows);
    }

    public void setValues(SQLCommandResult sqlCommandResult) {
        getContent().setValues(sqlCommandResult);
    }

    public final SQLCommandResult refreshSqlPanel(ConnectionObject dbConnection, String sql) throws GarvoRoException {
        getContent().setSqlString(sql);
        // Both refresh methods pass no encoding and false, unlike the sortable panel, which
        // supplies the toolbar's encoding.
        return getContent().refreshData(dbConnection, null, false);
    }

    public final void setFromSqlCommandResult(SQLCommandResult sqlCommandResult) {
        getContent().setFromSqlCommandResult(sqlCommandResult);
    }

    public final SQLCommandResult refreshTabDescPane(ConnectionObject dbConnection, String tableName) throws GarvoRoException {
        getContent().setSqlString(SQLStringUtils.getDescSql(tableName));
        return getContent().refreshData(dbConnection, null, false);
    }

    public List<String> getColNamesOfCurrentTable(){
        List<String> cols = new ArrayList<>();
        // Takes the first cell of every row, so it gives column names only for a grid loaded by
        // refreshTabDescPane; with no rows the list is empty.
        if(getContent().getRowCount()>0){
            for (int i = 0; i < getContent().getRowCount(); i++) {
                cols.add(getContent().getRow(i).getString(0));
            }
        }
        return cols;
    }

    public void revalidatePane(){
        repaintHeader();
        revalidate();
    }
}
