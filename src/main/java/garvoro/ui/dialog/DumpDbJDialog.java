package garvoro.ui.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Util;

/**
 * Dumps every base table of a database, as DumpTbJDialog does for one. The tables are read with
 * qualified names, so the connection's current database stays as it is. The caller shows the
 * dialog.
 */
public class DumpDbJDialog extends DumpTbJDialog {

    public DumpDbJDialog(MainJFrame parent, ConnectionObject conn, String db) {
        super(parent, conn, db, null, null);
    }

    /**
     * Base tables (views have no engine) with the encoding of their collation.
     */
    @Override
    Map<String, String> tables() throws GarvoRoException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Row row : new SQLCommand("show table status from " + SQLStringUtils.quote(db), conn).execute1().getRows()) {
            // columns: 0 Name, 1 Engine, 14 Collation
            if (row.get(1) != null) {
                result.put(text(row.get(0)), Util.getEncodingFromCollation(text(row.get(14))));
            }
        }
        return result;
    }
}
