/*
 * Insert action that spells out the current table's columns instead of *. It reuses InsertAction's
 * connection check and caret insertion, adds an icon, takes the column names from the frame and
 * the table name from the shared getTable.
 */
package garvoro.ui.sqlarea.action;

import java.util.List;

import javax.swing.Icon;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Inserts "select `c1`, `c2` from `db`.`tb`" with the columns of the described table.
 */
public class AppendSlAllCText extends ActionFactorySqlJTextArea.InsertAction {

    private final MainJFrame frame;

    public AppendSlAllCText(MainJFrame frame, SqlJTextArea area, String name, String ks, Icon icon) {
        super(area, name, ks);
        this.frame = frame;
        putValue(SMALL_ICON, icon);
    }

    @Override
    String getText(ConnectionObject conn) {
        String tb = ActionFactorySqlJTextArea.getTable(conn);
        List<String> cols = frame.getColNamesOfCurrentTable();
        // Needs both a selected table and at least one column name; otherwise it returns null.
        if (tb == null || cols.isEmpty()) {
            return null;
        }
        StringBuffer sb = new StringBuffer("select ");
        // The separator comes before every name but the first. For example, columns id and name of
        // shop.orders give select `id`, `name` from `shop`.`orders`.
        for (int i = 0; i < cols.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(SQLStringUtils.quote(cols.get(i)));
        }
        return sb.append(" from ").append(tb).toString();
    }
}
