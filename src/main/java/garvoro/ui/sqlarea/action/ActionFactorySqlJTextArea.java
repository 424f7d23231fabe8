/*
 * Creates the console's insert actions and registers each under its key stroke. Each add method
 * wraps a small text builder in an InsertAction. Its actionPerformed asks the area's frame for the
 * current connection and inserts the built text at the caret. addToMap binds the action in the
 * keymap and records the stroke in the caller's list. Table and database names come from the
 * connection's last tree selection and are quoted through SQLStringUtils.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.utils.StringUtil;

/**
 * Builds the Insert actions of the console and binds them to their shortcuts.
 */
public class ActionFactorySqlJTextArea {

    /**
     * Single shared instance; the factory has no instance fields, so one instance serves every
     * console.
     */
    private static final ActionFactorySqlJTextArea INSTANCE = new ActionFactorySqlJTextArea();

    public static ActionFactorySqlJTextArea getInstance() {
        return INSTANCE;
    }

    /**
     * Inserts `db`.`tb` of the table selected in the tree.
     */
    public void addAppendTbNameActionToMap(MainJFrame frame, final SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs,
            String name, String ks) {
        addToMap(keymap, kbs, ks, new InsertAction(area, name, ks) {
            @Override
            String getText(ConnectionObject conn) {
                return getTable(conn);
            }
        });
    }

    /**
     * Inserts `db` of the database selected in the tree.
     */
    public void addAppendDbNameActionToMap(SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs, String name, String ks) {
        addToMap(keymap, kbs, ks, new InsertAction(area, name, ks) {
            @Override
            String getText(ConnectionObject conn) {
                return conn.getLastSelectedDb() == null ? null : SQLStringUtils.quote(conn.getLastSelectedDb());
            }
        });
    }

    /**
     * Inserts "select * from ".
     */
    public void addAppendSlAllTextActionToMap(SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs, String name, String ks) {
        addToMap(keymap, kbs, ks, new InsertAction(area, name, ks) {
            @Override
            String getText(ConnectionObject conn) {
                return "select * from ";
            }
        });
    }

    /**
     * Inserts "select * from `db`.`tb`" of the table selected in the tree.
     */
    public void addAppendSqlQrText(SqlJTextArea area, Keymap keymap, List<KeyStroke> kbs, String name, String ks) {
        addToMap(keymap, kbs, ks, new InsertAction(area, name, ks) {
            @Override
            String getText(ConnectionObject conn) {
                String tb = getTable(conn);
                // Null when no table is selected, as with getTable. Otherwise, for example, db
                // shop and table orders give select * from `shop`.`orders`.
                return tb == null ? null : "select * from " + tb;
            }
        });
    }

    /**
     * Binds only when ks parses. A null or empty string, or one that KeyStroke.getKeyStroke cannot
     * parse (it then returns null), leaves the action out of both the keymap and kbs.
     */
    private void addToMap(Keymap keymap, List<KeyStroke> kbs, String ks, Action a) {
        if (StringUtil.isNullOrEmtpyString(ks)) {
            return;
        }
        KeyStroke k = KeyStroke.getKeyStroke(ks);
        if (k == null) {
            return;
        }
        // The stroke goes into the caller's list as well as the keymap, so kbs lists exactly the
        // strokes bound here.
        kbs.add(k);
        keymap.addActionForKeyStroke(k, a);
    }

    /**
     * `db`.`tb` of the last selected table, or null when none is selected.
     */
    static String getTable(ConnectionObject conn) {
        // Both parts must be selected; a database alone yields null rather than a bare `db`.
        if (conn.getLastSelectedDb() == null || conn.getLastSelectedTb() == null) {
            return null;
        }
        // Shared with AppendSlAllCText, which builds its select on the same quoted name.
        return SQLStringUtils.quote(conn.getLastSelectedDb()) + "." + SQLStringUtils.quote(conn.getLastSelectedTb());
    }

    /**
     * Inserts at the caret the text built from the current connection; nothing without one.
     */
    abstract static class InsertAction extends AbstractAction {

        private final SqlJTextArea area;

        /**
         * The accelerator shown in menus is parsed again from ks; a null ks leaves none.
         */
        InsertAction(SqlJTextArea area, String name, String ks) {
            super(name);
            this.area = area;
            putValue(ACCELERATOR_KEY, ks == null ? null : KeyStroke.getKeyStroke(ks));
        }

        /**
         * Builds the text from the connection; subclasses return null when the selection lacks
         * what they need.
         */
        abstract String getText(ConnectionObject conn);

        @Override
        public void actionPerformed(ActionEvent e) {
            // The connection is read on each use, not at construction, so the text follows
            // whatever connection and selection are current when the key is pressed.
            ConnectionObject conn = area.getParentFrame().getCurrentConnection();
            // Without a current connection the action does nothing.
            if (conn != null) {
                area.insertToCurrentPosition(getText(conn));
            }
        }
    }
}
