/*
 * Drives the create-database and create-table wizards on the Swing event thread against a live
 * MySQL server, then reads the result back from the server itself. Each test starts from an empty
 * hdlg_tw database and a frame whose first tree connection is connected and already lists hdlg_tw.
 * After checking the server, each test waits for the tree to show the new object. Teardown closes
 * the frame and drops both scratch databases.
 */
package garvoro.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.SQLCommand;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;

public class CreateWizardsTest {

    private MainJFrame frame;
    private DbTreeController ctrl;
    private ConnectionNode node;

    @Before
    public void start() throws Exception {
        // Dropping hdlg_wz here as well as in teardown lets a run start even if an earlier run
        // failed before cleaning up.
        TestSupport.sql("drop database if exists hdlg_wz", "drop database if exists hdlg_tw", "create database hdlg_tw");
        frame = TestSupport.startFrame();
        ctrl = frame.getTreePanel().getTreeController();
        // The root's first child is taken to be the test connection; the cast fails if the tree
        // holds anything else there.
        node = (ConnectionNode) ctrl.getTree().getModel().getRoot().getChildAt(0);
        TestSupport.onEdt(() -> {
            ctrl.connectWrapped(node, null);
            return null;
        });
        TestSupport.waitFor(() -> names(node).contains("hdlg_tw"));
    }

    @After
    public void stop() throws Exception {
        TestSupport.close(frame);
        TestSupport.sql("drop database if exists hdlg_wz", "drop database if exists hdlg_tw");
    }

    /**
     * Collects the display text of each direct child in tree order, giving an empty list for a
     * leaf.
     */
    private static java.util.List<String> names(TreeNode parent) {
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (Object n : Collections.list((Enumeration<?>) parent.children())) {
            result.add(n.toString());
        }
        return result;
    }

    /**
     * Returns the first direct child whose text equals the name, or null when none matches.
     */
    private static TreeNode child(TreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).toString().equals(name)) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs one query on its own connection and returns column col of the first row, counting from
     * zero, so 1 in show create table picks the statement rather than the table name. disconnect
     * sits in finally so the connection is released even when the query fails or the result is
     * empty.
     */
    private static String value(String sql, int col) throws Exception {
        ConnectionObject con = TestSupport.connection();
        try {
            return new SQLCommand(sql, con).execute1().getRows().get(0).getString(col);
        } finally {
            con.disconnect(true);
        }
    }

    @Test
    public void createDatabaseWizard() throws Exception {
        CreateDbWzrd wz = TestSupport.onEdt(() -> new CreateDbWzrd(frame, "test", ctrl));
        TestSupport.onEdt(() -> {
            wz.name.setText("hdlg_wz");
            wz.charset.setSelectedItem("latin1");
            wz.create();
            return null;
        });
        assertEquals("latin1", value("select default_character_set_name from information_schema.schemata"
                + " where schema_name = 'hdlg_wz'", 0));
        TestSupport.waitFor(() -> names(node).contains("hdlg_wz"));
    }

    @Test
    public void createTableWizard() throws Exception {
        CreateTableWzrd wz = TestSupport.onEdt(() -> new CreateTableWzrd(frame, ctrl, "test",
                names(node).toArray(new String[0]), "hdlg_tw"));
        TestSupport.onEdt(() -> {
            wz.name.setText("t1");
            // Columns are name, type, length, a flag, default and a second flag. The assertions
            // below show id as NOT NULL and primary key and name as nullable, so the first flag
            // means nullable and the last means primary key.
            wz.cols.addRow(new Object[] { "id", "int", "", false, "", true });
            wz.cols.addRow(new Object[] { "name", "varchar", "20", true, "it's", false });
            wz.cols.addRow(new Object[] { "created", "datetime", "", false, "CURRENT_TIMESTAMP", false });
            wz.create();
            return null;
        });
        // Runs of whitespace become single spaces, so the checks don't depend on how the server
        // lays out the statement.
        String create = value("show create table hdlg_tw.t1", 1).replaceAll("\\s+", " ");
        // The optional width lets the check pass whether the server prints int or int(11).
        assertTrue(create, create.matches(".*`id` int(\\(\\d+\\))? NOT NULL,.*"));
        assertTrue(create, create.contains("`name` varchar(20) DEFAULT 'it''s'"));
        assertTrue(create, create.matches(".*`created` datetime NOT NULL DEFAULT (current_timestamp|CURRENT_TIMESTAMP).*"));
        assertTrue(create, create.contains("PRIMARY KEY (`id`)"));
        // child is checked for null first because it is called again in the same condition.
        TestSupport.waitFor(() -> child(node, "hdlg_tw") != null && names(child(node, "hdlg_tw")).contains("t1"));
    }
}
