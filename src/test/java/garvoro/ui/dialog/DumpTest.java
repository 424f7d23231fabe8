/*
 * Exports a database and a single table through the dump dialogs and checks the files they write.
 * Setup fills hdlg_src with a table covering quotes, escapes, NULLs, dates, bit, decimal, binary
 * and non-ASCII text, a latin1 table whose name holds a space, and a view. It also creates an
 * empty hdlg_dst. The database dump is loaded into hdlg_dst with the mysql command-line client and
 * compared table by table and row by row. The table dump is written plain, gzip and zip, and both
 * compressed forms must hold the plain bytes.
 */
package garvoro.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.SQLCommand;
import garvoro.ui.frame.MainJFrame;

public class DumpTest {

    private MainJFrame frame;
    private ConnectionObject conn;

    @Before
    public void start() throws Exception {
        // Row 1 packs a quote, double quotes, a backslash and a newline escape into s, plus a leap
        // day, binary bytes and multibyte text. Rows 2 and 3 mix NULL with empty strings and zero,
        // so the dump must keep them apart.
        TestSupport.sql("drop database if exists hdlg_src", "drop database if exists hdlg_dst",
                "create database hdlg_src", "create database hdlg_dst",
                "create table hdlg_src.t (id int primary key, s varchar(60), n smallint, d date, dt datetime,"
                        + " b bit(1), m decimal(10,2), bin varbinary(10), tx text) default charset=utf8mb4",
                "insert into hdlg_src.t values (1, 'it''s \"q\" \\\\ back\\nline', NULL, '2020-02-29',"
                        + " '2021-12-31 23:59:59', b'1', 12.34, x'00ff27', 'ünï €'),"
                        + " (2, NULL, 5, NULL, NULL, b'0', NULL, NULL, ''),"
                        + " (3, '', 0, '1999-01-01', '2000-01-01 00:00:00', NULL, -1.5, '', NULL)",
                "create table hdlg_src.`l it` (id int, s varchar(20)) default charset=latin1",
                "insert into hdlg_src.`l it` values (1, 'café'), (NULL, NULL)",
                "create view hdlg_src.v as select id from hdlg_src.t");
        frame = TestSupport.startFrame();
        conn = TestSupport.connection();
    }

    @After
    public void stop() throws Exception {
        conn.disconnect(true);
        TestSupport.onEdt(() -> {
            // Every window is disposed, not only the frame, so dialogs a test opened don't outlive
            // it.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
        TestSupport.sql("drop database if exists hdlg_src", "drop database if exists hdlg_dst");
    }

    /**
     * Sets the path and compression on the event thread, then runs the dialog's DumpTask body
     * directly on the test thread. It returns the file the task reports, which differs from the
     * given name when compression adds a suffix.
     */
    private static File dump(DumpTbJDialog d, String name, String compress) throws Exception {
        File f = new File(name).getAbsoluteFile();
        TestSupport.onEdt(() -> {
            d.file.setText(f.getPath());
            d.compress.setSelectedItem(compress);
            return null;
        });
        return new DumpTbJDialog.DumpTask(d).executeInBackground();
    }

    /**
     * Index 1 is the second column: the checksum itself for checksum table, and the count after
     * the constant 1 for the join query.
     */
    private String value(String sql) throws Exception {
        return new SQLCommand(sql, conn).execute1().getRows().get(0).getString(1);
    }

    @Test
    public void dumpDatabaseReloadsToSameRows() throws Exception {
        DumpDbJDialog d = TestSupport.onEdt(() -> new DumpDbJDialog(frame, conn, "hdlg_src"));
        File plain = dump(d, "hdlg_src.sql", "none");
        String text = new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8);
        // The dump must quote and include the table whose name has a space, and must leave out the
        // view v.
        assertTrue(text, text.contains("DROP TABLE IF EXISTS `l it`;") && !text.contains("`v`"));

        // The plain dump is fed to the client on stdin; stderr is merged into stdout so a load
        // error shows in the assertion message.
        Process p = new ProcessBuilder("mysql", "-u" + TestSupport.USER, "-p" + TestSupport.PASSWORD,
                "-h" + TestSupport.HOST, "hdlg_dst").redirectInput(plain).redirectErrorStream(true).start();
        // Output is read fully before waitFor so the child can't stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        for (String t : new String[] { "t", "`l it`" }) {
            String src = value("checksum table hdlg_src." + t);
            // A non-null source checksum makes sure a missing table can't pass as null equals
            // null.
            assertNotNull(src);
            assertEquals(t, src, value("checksum table hdlg_dst." + t));
        }
        // <=> is MySQL's null-safe equality, so rows that are NULL on both sides still join; all 3
        // source rows must find an identical copy.
        assertEquals("3", value("select 1, count(*) from hdlg_dst.t a join hdlg_src.t b on a.id = b.id"
                + " and a.s <=> b.s and a.n <=> b.n and a.d <=> b.d and a.dt <=> b.dt and a.b <=> b.b"
                + " and a.m <=> b.m and a.bin <=> b.bin and a.tx <=> b.tx"));
    }

    @Test
    public void dumpTableGzipAndZip() throws Exception {
        DumpTbJDialog d = TestSupport.onEdt(() -> new DumpTbJDialog(frame, conn, "hdlg_src", "t", null));
        File plain = dump(d, "t.sql", "none");
        byte[] expected = Files.readAllBytes(plain.toPath());
        String text = new String(expected, StandardCharsets.UTF_8);
        assertTrue(text, text.contains("DROP TABLE IF EXISTS `t`;") && text.contains("CREATE TABLE `t`")
                && text.contains("INSERT INTO `t`"));
        // A single-table dump must not touch the other table.
        assertFalse(text, text.contains("l it"));

        // Asking for tg.sql with gzip yields tg.sql.gz and leaves no uncompressed tg.sql behind.
        File gz = dump(d, "tg.sql", "gzip");
        assertEquals("tg.sql.gz", gz.getName());
        assertFalse(new File("tg.sql").exists());
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz))) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        // The zip's first entry keeps the requested name without .zip, and its bytes equal the
        // plain dump.
        File zip = dump(d, "tz.sql", "zip");
        assertEquals("tz.sql.zip", zip.getName());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("tz.sql", in.getNextEntry().getName());
            assertArrayEquals(expected, in.readAllBytes());
        }
    }
}
