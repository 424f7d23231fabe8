/*
 * Writes a table's structure and rows to a SQL script file and optionally compresses it, with the
 * work done by a background task rather than by the dialog. The dialog collects the target path,
 * which defaults to the user's home folder, and a compression choice. dump() checks the connection
 * and the path, hands a DumpTask to the main frame and closes. The task asks the dialog's tables()
 * for names and encodings, so a subclass that overrides it dumps several tables through the same
 * code. Static helpers turn result values into SQL literals: quote() escapes strings, and
 * sqlValue() chooses NULL, hex, bare or quoted text by column type.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.Row;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.sql.StringObject;
import garvoro.cmd.sql.dom.Column;
import garvoro.cmd.utils.SQLUtils;
import garvoro.cmd.utils.clazzez.ValueTransformerFactory;
import garvoro.ui.exceptions.ConnectionDoesNotExists;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.Task;
import garvoro.utils.Msg;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Dumps a table to a file: DROP TABLE IF EXISTS, CREATE TABLE and one INSERT per row, optionally
 * gzipped or zipped. The dump runs as a task. The caller shows the dialog.
 */
public class DumpTbJDialog extends AbstractJDialog {

    private static final String DEFAULT_ENCODING = "UTF-8";

    protected final ConnectionObject conn;
    protected final String db;
    private final String table;
    /**
     * The Java charset name used to read the table's text; javaEncoding falls back to UTF-8 when
     * it is null or unknown.
     */
    private final String encoding;
    final JTextField file = new JTextField(30);
    final JComboBox<String> compress = new JComboBox<String>(new String[] { "none", "gzip", "zip" });

    public DumpTbJDialog(MainJFrame parent, ConnectionObject conn, String db, String table, String encoding) {
        super(parent);
        this.conn = conn;
        this.db = db;
        this.table = table;
        this.encoding = encoding;
        setTitle(Msg.getMessage(UiUtils.localize("dumpTbJDialog.title"), table == null ? db : db + "." + table));
        // With no table, the title and the default file name use the database name alone; for
        // example, database shop and no table give shop.sql in the home folder.
        file.setText(new File(System.getProperty("user.home"), (table == null ? db : table) + ".sql").getPath());
        JButton choose = new JButton("...");
        choose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                fc.setSelectedFile(new File(file.getText()));
                if (fc.showSaveDialog(DumpTbJDialog.this) == JFileChooser.APPROVE_OPTION) {
                    file.setText(fc.getSelectedFile().getPath());
                }
            }
        });
        JPanel filePanel = new JPanel(new BorderLayout(5, 5));
        filePanel.add(UiUtils.createLabel("dumpTbJDialog.file", file), BorderLayout.WEST);
        filePanel.add(file, BorderLayout.CENTER);
        filePanel.add(choose, BorderLayout.EAST);
        JPanel compression = new JPanel();
        compression.add(UiUtils.createLabel("dumpTbJDialog.compress", compress));
        compression.add(compress);

        JPanel buttons = new JPanel();
        JButton dump = UiUtils.createButton("dumpTbJDialog.dump");
        dump.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dump();
            }
        });
        buttons.add(dump);
        JButton cancel = UiUtils.createButton("a.button.cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(cancel);

        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        main.add(filePanel, BorderLayout.NORTH);
        main.add(compression, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * The tables to dump with the Java encoding of their text.
     */
    Map<String, String> tables() throws GarvoRoException {
        // A single entry keyed by the table given to the constructor; DumpDbJDialog overrides this
        // to return every base table.
        return Collections.singletonMap(table, encoding);
    }

    /**
     * Starts the dump task with the chosen file and compression and closes.
     */
    void dump() {
        // Both checks run before the task starts, so a missing connection or an empty path never
        // creates a file.
        if (!conn.isConnectionNotNull()) {
            handleException(new ConnectionDoesNotExists());
        } else if (StringUtil.isNullOrEmtpyString(file.getText().trim())) {
            handleException("Choose a file.");
        } else {
            // The task copies the path and the compression choice in its constructor, so the
            // dialog can be disposed right after.
            getParent().addTaskPanelAndStart(new DumpTask(this));
            dispose();
        }
    }

    /** Quoted and escaped string literal. */
    static String quote(String s) {
        // Each character is mapped on its own in one pass, so a backslash added by escaping is
        // never escaped again; for example, it's becomes 'it\'s'.
        StringBuffer sb = new StringBuffer("'");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\0': sb.append("\\0"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u001a': sb.append("\\Z"); break;
                default: sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * A value as SQL: NULL, 0x hex for binary columns, numbers and bits (b'1') as they are, any
     * other value as a quoted string; the text comes from the value transformers.
     */
    static String sqlValue(Object value, Column col, String enc) {
        if (value == null) {
            return "NULL";
        }
        int t = col.getType();
        // Binary columns are written as hex without going through the encoding, so bytes that are
        // not valid text are kept; the value must be a StringObject for these types.
        if (t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB) {
            byte[] bytes = ((StringObject) value).getValueByte();
            // Two bytes 0x0A and 0xFF give 0x0aff, because %02x prints a negative byte as its two
            // unsigned hex digits. An empty array gives '' with no hex digits.
            StringBuffer sb = new StringBuffer(bytes.length == 0 ? "''" : "0x");
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        // The transformer is chosen by the value's runtime class and the encoding; only Number
        // values are written unquoted, and everything else goes through quote().
        String text = ValueTransformerFactory.getValueTransformer(value.getClass(), enc).transform(value);
        return value instanceof Number ? text : quote(text);
    }

    /** A Java charset name; unknown or missing ones give UTF-8. */
    static String javaEncoding(String enc) {
        try {
            // isSupported throws IllegalCharsetNameException, a subclass of
            // IllegalArgumentException, for a malformed name, so that case gives UTF-8 as well.
            return enc != null && Charset.isSupported(enc) ? enc : DEFAULT_ENCODING;
        } catch (IllegalArgumentException e) {
            return DEFAULT_ENCODING;
        }
    }

    /** Text of a cell of a server statement (SHOW ...). */
    static String text(Object v) {
        // Always decoded as UTF-8, whatever the table's encoding is.
        return v == null ? null : ValueTransformerFactory.getValueTransformer(v.getClass(), DEFAULT_ENCODING).transform(v);
    }

    /**
     * Writes the dump file in UTF-8 (SET NAMES utf8mb4), then compresses it when asked.
     */
    static class DumpTask extends Task<File> {

        /**
         * The dialog is kept for tables(), its db and its connection; its Swing fields are read
         * only in this task's constructor.
         */
        private final DumpTbJDialog d;
        private final MainJFrame frame;
        private final String fileName;
        private final String compress;

        /**
         * Runs in dump() on the caller's thread before the dialog is disposed, so the field values
         * are captured while the dialog is still intact.
         */
        DumpTask(DumpTbJDialog d) {
            this.d = d;
            this.frame = d.getParent();
            this.fileName = d.file.getText().trim();
            this.compress = (String) d.compress.getSelectedItem();
            setName(d.getTitle());
        }

        @Override
        public File executeInBackground() throws Exception {
            // Tables are listed before the file is created, so a failing listing leaves no file
            // behind.
            Map<String, String> tables = d.tables();
            File f = FileUtils.createFile(fileName);
            // Written as UTF-8 whatever the tables' encodings are, which matches the SET NAMES
            // header.
            Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
            try {
                // Foreign key checks are off while the script runs, so tables can be dropped and
                // filled in any order; they are switched back on at the end.
                w.write("SET NAMES utf8mb4;\nSET FOREIGN_KEY_CHECKS=0;\n");
                int done = 0;
                for (Map.Entry<String, String> t : tables.entrySet()) {
                    // On cancel the loop stops, but the closing statement is still written and the
                    // file is still compressed.
                    if (isCancelled()) {
                        break;
                    }
                    firePropertyChange(TASK_DESCRIPTION, null, t.getKey());
                    dumpTable(w, t.getKey(), javaEncoding(t.getValue()));
                    // Progress is integer and updated after each table; with 4 tables, after the
                    // second it is 2 * MAX_PROGRESS / 4. An empty map never enters the loop, so
                    // there is no division by zero.
                    setProgress(++done * MAX_PROGRESS / tables.size());
                }
                w.write("SET FOREIGN_KEY_CHECKS=1;\n");
            } finally {
                // Closing in finally flushes the buffer and releases the file even when a table
                // fails.
                w.close();
            }
            if ("gzip".equals(compress)) {
                FileUtils.gzipFile(f);
            } else if ("zip".equals(compress)) {
                FileUtils.zipFile(f);
            } else {
                return f;
            }
            // The uncompressed script is deleted after compression, and the returned path is the
            // written path plus .gz or .zip.
            FileUtils.deleteFile(f.getPath());
            return new File(f.getPath() + ("gzip".equals(compress) ? ".gz" : ".zip"));
        }

        private void dumpTable(Writer w, String table, String enc) throws Exception {
            w.write("\n-- Table " + SQLStringUtils.quote(table) + "\n");
            String qname = SQLStringUtils.quote(d.db) + "." + SQLStringUtils.quote(table);
            // The DROP and INSERT statements use the bare table name, so the script applies to
            // whatever database is current when it is run; only the reads here use the qualified
            // name.
            w.write("DROP TABLE IF EXISTS " + SQLStringUtils.quote(table) + ";\n");
            SQLCommand show = SQLUtils.showCreateTable(d.conn, qname);
            // The second cell of the first row of the show create table result holds the statement
            // text.
            w.write(text(show.getRows().get(0).get(1)) + ";\n");
            // Closed before the streaming select starts, so the two results are never open at the
            // same time.
            show.close();
            // Streamed row by row (fetch size MIN_VALUE), nothing is kept in memory.
            SQLCommand cmd = new SQLCommand("select * from " + qname, d.conn, enc);
            cmd.setFetchSize(Integer.MIN_VALUE);
            cmd.setProcessRows(false);
            cmd.execute();
            try {
                ResultSet rs = cmd.getRs();
                List<Column> cols = cmd.getColumns();
                // The INSERT prefix with its quoted column list is built once and copied for each
                // row; for example, columns a and b give INSERT INTO t (a, b) VALUES ( with every
                // name quoted.
                StringBuffer insert = new StringBuffer("INSERT INTO ").append(SQLStringUtils.quote(table)).append(" (");
                for (int j = 0; j < cols.size(); j++) {
                    insert.append(j == 0 ? "" : ", ").append(SQLStringUtils.quote(cols.get(j).getName()));
                }
                insert.append(") VALUES (");
                // Cancel is checked before each row, so a cancelled dump stops mid-table with the
                // rows written so far.
                while (!isCancelled() && rs.next()) {
                    Row row = SQLUtils.getOneRowFromRs(cols, rs, enc, false);
                    StringBuffer sb = new StringBuffer(insert);
                    for (int j = 0; j < cols.size(); j++) {
                        // getOneRowFromRs reads NULL numbers and bits as 0.
                        Object v = rs.getObject(j + 1) == null ? null : row.get(j);
                        sb.append(j == 0 ? "" : ", ").append(sqlValue(v, cols.get(j), enc));
                    }
                    w.write(sb.append(");\n").toString());
                }
            } finally {
                cmd.close();
            }
        }

        @Override
        public void processResult(File result) {
            // Receives the path returned by executeInBackground, which for compressed dumps is the
            // .gz or .zip name.
            frame.logMessage(Msg.getMessage("Dump saved to '#'.", result.getPath()));
        }

        @Override
        public void afterTaskCancelation() {
            // Reports the path as entered in the dialog.
            frame.logMessage(Msg.getMessage("Dump to '#' canceled.", fileName));
        }
    }
}
