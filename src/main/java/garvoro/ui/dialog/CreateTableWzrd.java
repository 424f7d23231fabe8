/*
 * Builds a create table statement from a database choice, a table name and an editable grid of
 * column rows, then runs it on the named connection and shows the new table in the tree. The
 * grid's model holds one row per column, and the Add and Remove buttons change it. buildSql()
 * reads the model once any open cell edit is committed. create() turns a null from buildSql() into
 * a message; otherwise it executes, logs, refreshes the tree and closes, and on a failure the
 * dialog stays open.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Wizard creating a table: database, name and columns (name, type, length, null, default, primary
 * key). Non-modal, shows itself.
 */
public class CreateTableWzrd extends AbstractJDialog {

    /**
     * These are offered in the Type cell's combo, which is editable, so a type not listed here can
     * still be typed.
     */
    private static final String[] TYPES = { "int", "bigint", "tinyint", "smallint", "decimal", "double",
        "varchar", "char", "text", "date", "datetime", "timestamp", "time", "bit", "blob", "varbinary" };

    private final DbTreeController ctrl;
    private final String connName;
    final JComboBox<String> db;
    final JTextField name = new JTextField(20);
    /**
     * Columns by index are 0 name, 1 type, 2 length, 3 nullable, 4 default and 5 primary key;
     * buildSql and the Add button rely on this order.
     */
    final DefaultTableModel cols = new DefaultTableModel(new Object[] { "Name", "Type", "Length", "Null", "Default",
        "PK" }, 0) {
        @Override
        public Class<?> getColumnClass(int c) {
            // Returning Boolean for columns 3 and 5 makes the table draw and edit them as check
            // boxes; the rest are plain text.
            return c == 3 || c >= 5 ? Boolean.class : String.class;
        }
    };
    private final JTable colTable = new JTable(cols);

    public CreateTableWzrd(MainJFrame parent, DbTreeController ctrl, String connName, String[] dbNames,
            String preselDb) {
        super(parent);
        this.ctrl = ctrl;
        this.connName = connName;
        setModal(false);
        setTitle(UiUtils.localize("createTableWzrd.title"));
        db = new JComboBox<String>(dbNames);
        if (preselDb != null) {
            // A non-editable combo keeps its current selection when the given item is not among
            // dbNames.
            db.setSelectedItem(preselDb);
        }
        JComboBox<String> types = new JComboBox<String>(TYPES);
        types.setEditable(true);
        colTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(types));

        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(UiUtils.createLabel("createTableWzrd.db", db));
        form.add(db);
        form.add(UiUtils.createLabel("createTableWzrd.name", name));
        form.add(name);
        JScrollPane colPane = new JScrollPane(colTable);
        colPane.setPreferredSize(new Dimension(600, 200));

        JPanel buttons = new JPanel();
        buttons.add(button("createTableWzrd.addCol", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row starts as a nullable int with no name; rows left without a name are
                // skipped by buildSql.
                cols.addRow(new Object[] { "", "int", "", Boolean.TRUE, "", Boolean.FALSE });
            }
        }));
        buttons.add(button("createTableWzrd.removeCol", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The edit is committed first so that a pending cell value is not written into a
                // row that has just been removed or shifted.
                stopEditing();
                if (colTable.getSelectedRow() >= 0) {
                    cols.removeRow(colTable.getSelectedRow());
                }
            }
        }));
        buttons.add(button("a.button.create", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                create();
            }
        }));
        buttons.add(button("a.button.cancel", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));

        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        main.add(form, BorderLayout.NORTH);
        main.add(colPane, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showCentered();
    }

    private void stopEditing() {
        if (colTable.isEditing()) {
            colTable.getCellEditor().stopCellEditing();
        }
    }

    private String text(int row, int col) {
        // Null cells read as the empty string and other values are trimmed, so callers can test
        // for emptiness without null checks.
        return cols.getValueAt(row, col) == null ? "" : cols.getValueAt(row, col).toString().trim();
    }

    private boolean flag(int row, int col) {
        // Only Boolean TRUE counts; null or any other value is false.
        return Boolean.TRUE.equals(cols.getValueAt(row, col));
    }

    /**
     * The create table statement of the form; null when the name or the columns are missing.
     * Type and length are SQL text as typed; a default is quoted unless it is NULL or
     * CURRENT_TIMESTAMP.
     */
    String buildSql() {
        // Commits the cell being edited so its value is part of the statement.
        stopEditing();
        StringBuffer sb = new StringBuffer("create table ");
        sb.append(SQLStringUtils.quote((String) db.getSelectedItem())).append('.').append(SQLStringUtils.quote(name.getText().trim()));
        sb.append(" (");
        List<String> pk = new ArrayList<String>();
        String sep = "";
        for (int i = 0; i < cols.getRowCount(); i++) {
            // Unnamed rows are ignored entirely, including their primary key flag.
            if (StringUtil.isNullOrEmtpyString(text(i, 0))) {
                continue;
            }
            // For example, a row id, int, length 11, with Null unchecked and PK checked gives the
            // quoted id followed by int(11) not null, and the primary key clause later lists the
            // quoted id.
            sb.append(sep).append(SQLStringUtils.quote(text(i, 0))).append(' ').append(text(i, 1));
            if (!StringUtil.isNullOrEmtpyString(text(i, 2))) {
                sb.append('(').append(text(i, 2)).append(')');
            }
            sb.append(flag(i, 3) ? " null" : " not null");
            String dflt = text(i, 4);
            if (!StringUtil.isNullOrEmtpyString(dflt)) {
                // A default of null in any letter case, or one starting with current_timestamp
                // such as CURRENT_TIMESTAMP(3), is written as it is; 0 becomes the quoted literal
                // '0' through DumpTbJDialog.quote.
                boolean keyword = "null".equalsIgnoreCase(dflt) || dflt.toLowerCase().startsWith("current_timestamp");
                sb.append(" default ").append(keyword ? dflt : DumpTbJDialog.quote(dflt));
            }
            if (flag(i, 5)) {
                pk.add(SQLStringUtils.quote(text(i, 0)));
            }
            sep = ", ";
        }
        // sep is still empty only when no named row was appended, so this also catches a grid with
        // no usable columns.
        if (StringUtil.isNullOrEmtpyString(sep) || StringUtil.isNullOrEmtpyString(name.getText().trim())
                || db.getSelectedItem() == null) {
            return null;
        }
        if (!pk.isEmpty()) {
            // One composite key covers all checked rows in grid order; for example, id and code
            // give primary key (id, code) with both names quoted.
            sb.append(", primary key (").append(String.join(", ", pk)).append(')');
        }
        return sb.append(')').toString();
    }

    /**
     * Runs the statement, logs it, shows the new table in the tree and closes.
     */
    void create() {
        String sql = buildSql();
        if (sql == null) {
            handleException("Fill table name and columns.");
            return;
        }
        try {
            ConnectionObject conn = ctrl.getConnectionObj(connName);
            getParent().logGuiSql(SQLUtils.exeCrtSql(conn, sql));
            // Uses the same selected database and trimmed name that buildSql put into the
            // statement.
            getParent().refreshTreeAfterTableCreation(conn, (String) db.getSelectedItem(), name.getText().trim());
            dispose();
        } catch (GarvoRoException e) {
            handleException(e);
        }
    }
}
