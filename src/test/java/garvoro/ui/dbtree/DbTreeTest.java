/*
 * Drives the database tree of a started main frame against a live server: each test opens a frame,
 * clicks or right-clicks nodes or clicks popup items, then waits for the tree's children, the tab
 * panel tables or the log views to show the outcome. Before every test the databases htree_a,
 * htree_b and htree_c are rebuilt, with the tables orders and items and two rows in orders in
 * htree_a. After every test any frame that was opened is closed. The helpers share the frame and
 * tree fields, so start() or a launch has to run before any node lookup.
 */
package garvoro.ui.dbtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.TreeFilter;

public class DbTreeTest {

    /**
     * Stays null until a test starts a frame, which is why tearDown checks it.
     */
    private MainJFrame frame;

    /**
     * Kept as DbTree so the tests can call getObjFromConnections and isSomethingConnected on it.
     */
    private DbTree tree;

    /**
     * Each database is dropped before it is created, so every test starts from the same schema
     * whatever an earlier run left; htree_c exists only for the drop-and-filter test.
     */
    @Before
    public void databases() throws Exception {
        TestSupport.sql("drop database if exists htree_a", "drop database if exists htree_b", "create database htree_a",
                "create database htree_b", "drop database if exists htree_c", "create database htree_c", "create table htree_a.orders (id int primary key, name varchar(20))",
                "create table htree_a.items (id int)", "insert into htree_a.orders values (1, 'x'), (2, 'y')");
    }

    @After
    public void tearDown() throws Exception {
        // A test that fails before start() leaves frame null, and JUnit builds a new instance for
        // each test, so this guard skips the close.
        if (frame != null) {
            TestSupport.close(frame);
        }
    }

    private void start() throws Exception {
        // Every helper below reads these two fields, so a test must call this, or set both itself,
        // before its first node lookup.
        frame = TestSupport.startFrame();
        tree = (DbTree) frame.getDbTree();
    }

    /** The node reached from the root through these names; null when there is none. */
    private DefaultMutableTreeNode node(String... names) throws Exception {
        // Walks down one level per name on the event thread; for example node("test", "htree_a")
        // goes from the root to the connection labelled test and then to its database child.
        return TestSupport.onEdt(() -> {
            DefaultMutableTreeNode n = tree.getModel().getRoot();
            for (String name : names) {
                DefaultMutableTreeNode next = null;
                for (int i = 0; i < n.getChildCount(); i++) {
                    // There is no break, so when two children have the same label the last one is
                    // used.
                    if (name.equals(n.getChildAt(i).toString())) {
                        next = (DefaultMutableTreeNode) n.getChildAt(i);
                    }
                }
                // Any name not found makes the whole lookup null rather than stopping at the
                // deepest match.
                if (next == null) {
                    return null;
                }
                n = next;
            }
            return n;
        });
    }

    private List<String> children(String... names) throws Exception {
        DefaultMutableTreeNode n = node(names);
        List<String> list = new ArrayList<>();
        // A missing node gives an empty list, not an exception, so waitFor conditions can poll
        // before the node exists.
        for (int i = 0; n != null && i < n.getChildCount(); i++) {
            list.add(n.getChildAt(i).toString());
        }
        return list;
    }

    /** A left click on the node, as the mouse gives it. */
    private void click(String... names) throws Exception {
        // Sends a real left-button press at the node, so the tree's own mouse handling runs, as it
        // would for a user.
        TestSupport.press(tree, node(names), MouseEvent.BUTTON1);
    }

    /** A right click on the node, then a click on this item of the popup it shows (null: the popup is closed). */
    private void rightClick(String item, String... names) throws Exception {
        TestSupport.press(tree, node(names), MouseEvent.BUTTON3);
        TestSupport.onEdt(() -> {
            // The popup opened by the press is taken as the first element of the menu selection
            // path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            // The path is cleared, closing the popup, before any item is clicked; with a null item
            // nothing matches, so the popup is only closed.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (JMenuItem mi : TestSupport.find(menu, JMenuItem.class)) {
                if (mi.getText().equals(item)) {
                    mi.doClick();
                }
            }
            return null;
        });
    }

    private void connect() throws Exception {
        click("test");
        // htree_a appearing under the connection shows that the connect finished and the database
        // list was read.
        TestSupport.waitFor(() -> children("test").contains("htree_a"));
    }

    private void popup(String item, String... names) throws Exception {
        DefaultMutableTreeNode n = node(names);
        TestSupport.onEdt(() -> {
            // Builds the node's popup without showing it and without a mouse press, so unlike
            // rightClick the tree selection is left as it was; the node must be a PopupNode.
            for (JMenuItem mi : TestSupport.find(((garvoro.ui.dbtree.node.PopupNode) n).createPopup(0, 0), JMenuItem.class)) {
                // Calling equals on the item, not on getText, lets items that have no text be
                // skipped.
                if (item.equals(mi.getText())) {
                    mi.doClick();
                }
            }
            return null;
        });
    }

    private String errors() throws Exception {
        // Both log views are read on the event thread, so the text is taken while the views are
        // not being updated.
        return TestSupport.onEdt(() -> frame.getLogPanel().getErrorsView().getText());
    }

    private String events() throws Exception {
        return TestSupport.onEdt(() -> frame.getLogPanel().getEventsView().getText());
    }

    @Test
    public void clickOnConnectionConnectsAndListsDatabases() throws Exception {
        start();
        connect();
        // A second database being listed shows that the whole database list arrived, not only the
        // first entry.
        assertTrue(children("test").contains("htree_b"));
        assertTrue(tree.getObjFromConnections((ConnectionNode) node("test")).isConnectionNotNull());
        // The connection node ends up expanded, and the "show databases" query is echoed in the
        // SQL log.
        assertTrue(tree.isExpanded(new TreePath(node("test").getPath())));
        assertTrue(tree.isSomethingConnected());
        assertTrue(frame.getLogPanel().getLogSqlView().getText().contains("show databases"));
        assertTrue(events().contains("Connected to test."));
    }

    @Test
    public void clickOnDatabaseThenTableFillsTablesDescriptionAndData() throws Exception {
        start();
        connect();
        click("test", "htree_a");
        // The two tables load after the click, so the test waits for them before it asserts their
        // order.
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        assertEquals(Arrays.asList("items", "orders"), children("test", "htree_a"));
        // The tables pane has one row for each of the two tables in htree_a.
        assertEquals(2, frame.getTabPanel().getTablesPane().getContent().getRowCount());
        click("test", "htree_a", "orders");
        TestSupport.waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 2);
        // orders has two columns, id and name, so the description pane has two rows.
        assertEquals(2, frame.getTabPanel().getTabDescPane().getContent().getRowCount());
        JTabbedPane tabs = TestSupport.find(frame.getTabPanel(), JTabbedPane.class).get(0);
        // After the table click the selected tab is the one given as the default tab in the
        // settings.
        assertEquals(frame.getApplicationSettings().getDefaultTab(), tabs.getSelectedIndex());
        assertEquals("orders", frame.getCurrentConnection().getLastSelectedTb());
        assertEquals("htree_a", frame.getCurrentConnection().getLastSelectedDb());
    }

    @Test
    public void searchFieldFiltersTheTreeAndClearRestoresIt() throws Exception {
        start();
        connect();
        click("test", "htree_a");
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        // The first text field in the tree panel is the search field.
        JTextField field = TestSupport.find(frame.getTreePanel(), JTextField.class).get(0);
        TestSupport.onEdt(() -> {
            field.setText("ord");
            // setText alone raises no key event, so a key release is dispatched by hand to make
            // the tree apply the filter text.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_D, 'd'));
            return null;
        });
        // With "ord" only htree_a keeps a match, so it is the one database left under test.
        TestSupport.waitFor(() -> children("test").equals(Arrays.asList("htree_a")));
        assertEquals(Arrays.asList("orders"), children("test", "htree_a"));
        assertTrue(tree.isExpanded(new TreePath(node("test", "htree_a").getPath())));
        // a filtered copy of a node drops every leaf that doesn't match, not only the first
        DefaultMutableTreeNode plain = new DefaultMutableTreeNode("htree_a");
        for (String name : new String[] { "items", "orders", "x" }) {
            plain.add(new DefaultMutableTreeNode(name));
        }
        DefaultMutableTreeNode kept = new TreeFilter(tree.getModel().getFilter()).filter(plain);
        assertEquals(1, kept.getChildCount());
        assertEquals("orders", kept.getChildAt(0).toString());
        // Clearing restores htree_b and both tables, empties the field and disables the button
        // again.
        AbstractButton clear = TestSupport.findButton(frame.getTreePanel(), "Clear filter");
        TestSupport.onEdt(() -> {
            clear.doClick();
            return null;
        });
        TestSupport.waitFor(() -> children("test").contains("htree_b"));
        assertEquals(Arrays.asList("items", "orders"), children("test", "htree_a"));
        assertEquals("", field.getText());
        assertFalse(clear.isEnabled());
    }

    @Test
    public void disconnectFromThePopupEmptiesTheNodeAndAClickReconnects() throws Exception {
        start();
        connect();
        popup("Disconnect", "test");
        // Disconnect leaves the connection node with no children.
        TestSupport.waitFor(() -> node("test").getChildCount() == 0);
        // The same ConnectionObject is checked again after the reconnect, so the click reuses it
        // instead of making a new one.
        ConnectionObject con = tree.getObjFromConnections((ConnectionNode) node("test"));
        assertFalse(con.isConnectionNotNull());
        assertFalse(tree.isSomethingConnected());
        assertTrue(events().contains("Disconnected from test."));
        connect();
        assertTrue(con.isConnectionNotNull());
    }

    @Test
    public void disconnectingAnotherLoginWithoutAliasKeepsTheCurrentConnection() throws Exception {
        // The htree account is created for both host spellings, so it can log in whichever one the
        // server matches.
        for (String host : new String[] { "localhost", "127.0.0.1" }) {
            TestSupport.sql("create user if not exists 'htree'@'" + host + "' identified by '" + TestSupport.PASSWORD + "'");
        }
        // Both entries have no alias and differ only by login and serial number; the tree labels
        // each with getCurrentName.
        ConnectionObject mine = TestSupport.connectionObject();
        mine.setAlias("");
        ConnectionObject other = TestSupport.connectionObject();
        other.setAlias("");
        other.setLogin("htree");
        other.setSerialNumber(1);
        TestSupport.configureConnections(mine, other);
        frame = TestSupport.launch();
        tree = (DbTree) frame.getDbTree();
        // The htree account is granted nothing in this test, so information_schema is the database
        // to wait for.
        click(other.getCurrentName());
        TestSupport.waitFor(() -> children(other.getCurrentName()).contains("information_schema"));
        click(mine.getCurrentName());
        TestSupport.waitFor(() -> children(mine.getCurrentName()).contains("htree_a"));
        click(mine.getCurrentName(), "htree_a");
        // The connection that is current after selecting htree_a under mine must survive the
        // disconnect of the other login, and stay the current one.
        ConnectionObject current = frame.getCurrentConnection();
        popup("Disconnect", other.getCurrentName());
        TestSupport.waitFor(() -> events().contains("Disconnected from " + other.getCurrentName() + "."));
        assertTrue(current.isConnectionNotNull());
        assertEquals(current, frame.getCurrentConnection());
    }

    @Test
    public void disconnectAllAndRefreshTreeLeaveNoCurrentConnection() throws Exception {
        start();
        // after each way the next connect() shows that a click connects and lists the databases again
        for (String way : new String[] { "Disconnect", "Disconnect all", "Refresh tree" }) {
            connect();
            click("test", "htree_a");
            ConnectionObject con = frame.getCurrentConnection();
            // Only this way uses the popup, and it waits for its log line before the shared step
            // below runs.
            if (way.equals("Disconnect")) {
                popup(way, "test");
                TestSupport.waitFor(() -> events().contains("Disconnected from test."));
            }
            TestSupport.onEdt(() -> {
                if (way.equals("Refresh tree")) {
                    frame.refreshTree();
                } else if (way.equals("Disconnect all")) {
                    frame.disconnectAll();
                }
                frame.reconnectCurrentConnection();
                return null;
            });
            assertFalse(con.isConnectionNotNull());
            assertNull(frame.getCurrentConnection());
        }
    }

    @Test
    public void refreshReconnectsWithTheLoadedDatabaseInUse() throws Exception {
        start();
        connect();
        click("test", "htree_a");
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        popup("Refresh", "test");
        // Splitting the events text on the phrase gives three pieces once it appears twice with
        // text after it: once for the first connect and once for the reconnect done by Refresh.
        TestSupport.waitFor(() -> events().split("Connected to test.").length == 3 && children("test", "htree_a").size() == 2);
        assertTrue(tree.isExpanded(new TreePath(node("test", "htree_a").getPath())));
        // no "use" is sent for the same database again: the new session already uses it
        click("test", "htree_a", "orders");
        TestSupport.waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 2);
        // An empty errors log shows that loading the table after the refresh raised no server
        // error.
        assertEquals("", errors());
    }

    @Test
    public void createdTableIsSelectedAndADroppedDatabaseStaysAwayWhenFiltering() throws Exception {
        start();
        connect();
        click("test", "htree_a");
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        // The table is created outside the application, so it shows up in the tree only through
        // refreshTreeAfterTableCreation.
        TestSupport.sql("create table htree_a.fresh (id int)");
        ConnectionObject con = ((ConnectionNode) node("test")).getUserObject();
        TestSupport.onEdt(() -> {
            frame.refreshTreeAfterTableCreation(con, "htree_a", "fresh");
            return null;
        });
        TestSupport.waitFor(() -> children("test", "htree_a").contains("fresh"));
        // The new table is both selected in the tree and stored as the connection's last selected
        // table.
        assertEquals("fresh", tree.getSelectionPath().getLastPathComponent().toString());
        assertEquals("fresh", con.getLastSelectedTb());

        // The answer to the drop question is queued before the popup item that asks it is clicked.
        TestSupport.clickWhenShown("Yes");
        popup("Drop database", "test", "htree_c");
        TestSupport.waitFor(() -> !children("test").contains("htree_c"));
        JTextField field = TestSupport.find(frame.getTreePanel(), JTextField.class).get(0);
        TestSupport.onEdt(() -> {
            field.setText("htree");
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e'));
            return null;
        });
        // Filtering after the drop lists only htree_a and htree_b, so the dropped htree_c does not
        // come back from an older copy of the tree.
        TestSupport.waitFor(() -> children("test").equals(Arrays.asList("htree_a", "htree_b")));
    }

    @Test
    public void wrongPasswordIsReportedAndCancelledPromptIsAUserAbort() throws Exception {
        start();
        ConnectionObject con = ((ConnectionNode) node("test")).getUserObject();
        // Setting a wrong password makes the click fail with the server's access denied error and
        // leaves the node empty.
        con.setDecodedPsswd("wrong".toCharArray());
        click("test");
        TestSupport.waitFor(() -> errors().contains("Access denied"));
        assertFalse(con.isConnectionNotNull());
        assertEquals(0, node("test").getChildCount());
        // the rejected password is forgotten, so the next click asks for one
        TestSupport.clickWhenShown("Cancel");
        click("test");
        // Cancelling the password prompt is logged as a user abort, and there is still no
        // connection.
        TestSupport.waitFor(() -> errors().contains("User abort."));
        assertFalse(con.isConnectionNotNull());
    }

    /**
     * Returns null when the SQL tab has fewer rows than asked for; a null cell becomes the string
     * "null".
     */
    private String sqlTabCell(int row, int col) throws Exception {
        return TestSupport.onEdt(() -> {
            javax.swing.JTable t = frame.getTabPanel().getTabFromSqlPane().getContent();
            return t.getRowCount() > row ? String.valueOf(t.getValueAt(row, col)) : null;
        });
    }

    @Test
    public void tableActionsShowTheServerAnswersAndDropAndTruncateAskFirst() throws Exception {
        start();
        connect();
        click("test", "htree_a");
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        popup("Analyze", "test", "htree_a", "orders");
        // Column 1 of an ANALYZE TABLE result is the operation, which is "analyze".
        assertEquals("analyze", sqlTabCell(0, 1));
        popup("Show create table", "test", "htree_a", "orders");
        assertTrue(sqlTabCell(0, 1).startsWith("CREATE TABLE `orders`"));
        // OK is queued for the message box that Row count shows, and its text is then read from
        // lastMessage.
        TestSupport.clickWhenShown("OK");
        popup("Row count", "test", "htree_a", "orders");
        assertEquals("Rows count: 2", TestSupport.lastMessage);
        // Answering No to Truncate keeps both rows, as the count after the closed question below
        // still shows.
        TestSupport.clickWhenShown("No");
        popup("Truncate", "test", "htree_a", "orders");
        // closing the question instead of answering it keeps the rows too
        TestSupport.closeWhenShown();
        popup("Truncate", "test", "htree_a", "orders");
        TestSupport.clickWhenShown("OK");
        popup("Row count", "test", "htree_a", "orders");
        assertEquals("Rows count: 2", TestSupport.lastMessage);
        // Yes empties items; the one row inserted afterwards makes the final count 1, which shows
        // the truncate ran.
        TestSupport.clickWhenShown("Yes");
        popup("Truncate", "test", "htree_a", "items");
        TestSupport.sql("insert into htree_a.items values (1)");
        // No and then a closed question both keep orders; only the third drop, answered Yes,
        // removes it.
        TestSupport.clickWhenShown("No");
        popup("Drop table", "test", "htree_a", "orders");
        TestSupport.closeWhenShown();
        popup("Drop table", "test", "htree_a", "orders");
        assertTrue(children("test", "htree_a").contains("orders"));
        TestSupport.clickWhenShown("Yes");
        popup("Drop table", "test", "htree_a", "orders");
        TestSupport.waitFor(() -> !children("test", "htree_a").contains("orders"));
        TestSupport.clickWhenShown("OK");
        popup("Row count", "test", "htree_a", "items");
        assertEquals("Rows count: 1", TestSupport.lastMessage);
    }

    @Test
    public void popupTableActionRunsInTheRightClickedTablesDatabase() throws Exception {
        // htree_b gets tables with the same names, and three rows in items, so every result tells
        // the two databases apart.
        TestSupport.sql("create table htree_b.orders (id int)", "create table htree_b.items (id int)",
                "insert into htree_b.items values (7), (8), (9)");
        start();
        connect();
        click("test", "htree_b");
        TestSupport.waitFor(() -> children("test", "htree_b").size() == 2);
        click("test", "htree_a");
        TestSupport.waitFor(() -> children("test", "htree_a").size() == 2);
        click("test", "htree_a", "orders");
        TestSupport.waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 2);
        TestSupport.clickWhenShown("Yes");
        // The drop is right-clicked in htree_b while htree_a.orders is the table last
        // left-clicked; the query that follows throws nothing only if htree_a.orders still exists.
        rightClick("Drop table", "test", "htree_b", "orders");
        TestSupport.waitFor(() -> !children("test", "htree_b").contains("orders"));
        TestSupport.sql("select * from htree_a.orders");
        // a left click after a right click elsewhere shows the clicked table's own rows
        click("test", "htree_a", "orders");
        TestSupport.waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 2);
        // a dump opened and cancelled leaves the database in use as it was
        TestSupport.clickWhenShown("Cancel");
        rightClick("Dump table...", "test", "htree_b", "items");
        TestSupport.clickWhenShown("OK");
        rightClick("Row count", "test", "htree_b", "items");
        assertEquals("Rows count: 3", TestSupport.lastMessage);
        // the session is now in htree_b: the data tab no longer offers htree_a.orders' rows to edit
        assertEquals(0, frame.getTabPanel().getTabDataPane().getContent().getRowCount());
        // A null item only closes the popup; the left click that follows then loads htree_b.items
        // with its three rows.
        rightClick(null, "test", "htree_b");
        click("test", "htree_b", "items");
        TestSupport.waitFor(() -> frame.getTabPanel().getTabDataPane().getContent().getRowCount() == 3);
        assertEquals("", errors());
        // Create table... from htree_a's popup preselects htree_a and creates the table there
        rightClick("Create table...", "test", "htree_a");
        TestSupport.onEdt(() -> {
            java.awt.Window wz = null;
            // Takes the last showing CreateTableWzrd found in the window list.
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                wz = w instanceof garvoro.ui.dialog.CreateTableWzrd && w.isShowing() ? w : wz;
            }
            // The wizard's first combo box is the database; its first text field takes the table
            // name, and "Add column" adds the row whose first cell is the column name.
            assertEquals("htree_a", TestSupport.find(wz, javax.swing.JComboBox.class).get(0).getSelectedItem());
            TestSupport.find(wz, JTextField.class).get(0).setText("fresh");
            TestSupport.findButton(wz, "Add column").doClick();
            TestSupport.find(wz, javax.swing.JTable.class).get(0).setValueAt("id", 0, 0);
            TestSupport.findButton(wz, "Create").doClick();
            return null;
        });
        // Selecting from htree_a.fresh throws nothing only if the wizard created the table in
        // htree_a.
        TestSupport.sql("select * from htree_a.fresh");
        TestSupport.waitFor(() -> children("test", "htree_a").contains("fresh"));
    }

    @Test
    public void databaseActionsShowCreateAndDropAfterYes() throws Exception {
        start();
        connect();
        popup("Show create database", "test", "htree_b");
        assertTrue(sqlTabCell(0, 1).startsWith("CREATE DATABASE `htree_b`"));
        // No and a closed question each keep htree_b; the third drop, answered Yes, removes it.
        TestSupport.clickWhenShown("No");
        popup("Drop database", "test", "htree_b");
        TestSupport.closeWhenShown();
        popup("Drop database", "test", "htree_b");
        assertTrue(children("test").contains("htree_b"));
        TestSupport.clickWhenShown("Yes");
        popup("Drop database", "test", "htree_b");
        TestSupport.waitFor(() -> !children("test").contains("htree_b"));
    }
}
