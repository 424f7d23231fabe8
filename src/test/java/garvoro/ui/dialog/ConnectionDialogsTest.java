/*
 * Exercises the login dialog and the connections manager of a running frame: each test opens a
 * dialog, sets its fields on the event thread, calls save(), and then checks the connections XML
 * file, the stored password properties, the tree's connection count and a live connect. A fresh
 * frame is started before every test and closed after it. The frame starts with one connection, so
 * a count of 2 shows that a save added one entry.
 */
package garvoro.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import garvoro.TestSupport;
import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.frame.MainJFrame;

public class ConnectionDialogsTest {

    private MainJFrame frame;
    private DbTreeController ctrl;

    @Before
    public void start() throws Exception {
        frame = TestSupport.startFrame();
        ctrl = frame.getTreePanel().getTreeController();
    }

    @After
    public void stop() throws Exception {
        TestSupport.close(frame);
    }

    /**
     * Polls until a showing window of the type exists and returns it; the cast holds because find
     * returns only instances of type.
     */
    @SuppressWarnings("unchecked")
    private static <D extends Window> D shown(Class<D> type) throws Exception {
        TestSupport.waitFor(() -> find(type) != null);
        return (D) find(type);
    }

    /**
     * Returns the first showing match in Window.getWindows order, or null when there is none.
     */
    private static Window find(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    private LoginConnectJDialog openLogin() throws Exception {
        // Built through invokeLater, so the test thread doesn't wait for the constructor; a
        // checked exception is rethrown unchecked because a Runnable can't throw one.
        SwingUtilities.invokeLater(() -> {
            try {
                new LoginConnectJDialog(frame, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return shown(LoginConnectJDialog.class);
    }

    private ConnectionsJDialog openManage() throws Exception {
        SwingUtilities.invokeLater(() -> ctrl.manageConnections());
        return shown(ConnectionsJDialog.class);
    }

    /**
     * Reads the whole connections file each time, so a test can compare its text before and after
     * a save.
     */
    private static String xml() throws Exception {
        return new String(Files.readAllBytes(Paths.get(FileConst.CONNECTIONS_XML)), "UTF-8");
    }

    private static Properties psswds() throws Exception {
        return FileUtils.loadPopertiesFromFile("configs/psswds.properties", false);
    }

    /**
     * The password key is host, login and alias joined by dots; alias "first" gives HOST + "." +
     * USER + ".first".
     */
    private static String key(String alias) {
        return TestSupport.HOST + "." + TestSupport.USER + "." + alias;
    }

    /**
     * Opens a real connection from the controller's object for the name and then disconnects it.
     */
    private void assertConnects(String name) throws Exception {
        ConnectionObject co = ctrl.getConnectionObj(name);
        co.connect();
        assertTrue(co.isConnectionNotNull());
        co.disconnect(true);
    }

    @Test
    public void firstConnectionThroughLoginDialog() throws Exception {
        LoginConnectJDialog d = openLogin();
        assertTrue(TestSupport.onEdt(() -> {
            d.server.setText(TestSupport.HOST);
            d.login.setText(TestSupport.USER);
            d.password.setText(TestSupport.PASSWORD);
            d.alias.setText("first");
            // save() returns true when it accepts the entry; it then writes the alias and the
            // encoded password and closes the dialog.
            return d.save();
        }));
        assertTrue(xml().contains("alias=\"first\""));
        assertEquals(CommandFasade.getInstance().encodePsswd(TestSupport.PASSWORD.toCharArray()),
                psswds().getProperty(key("first")));
        assertEquals(2, frame.getDbTree().getConnCount());
        assertFalse(d.isShowing());
        assertConnects("first");
    }

    @Test
    public void emptyServerIsRefused() throws Exception {
        String before = xml();
        LoginConnectJDialog login = openLogin();
        // OK is queued before the save, to answer the message shown when the blank server is
        // refused.
        TestSupport.clickWhenShown("OK");
        assertFalse(TestSupport.onEdt(() -> {
            login.server.setText(" ");
            login.login.setText(TestSupport.USER);
            login.alias.setText("empty");
            return login.save();
        }));
        // After the refusal the XML, the passwords and the connection count are all unchanged.
        assertEquals(before, xml());
        assertFalse(psswds().containsKey(key("empty")));
        assertEquals(1, frame.getDbTree().getConnCount());
    }

    @Test
    public void newTwiceFillsTheSecondEntryAndADuplicateAliasIsRefused() throws Exception {
        String before = xml();
        ConnectionsJDialog d = openManage();
        TestSupport.clickWhenShown("OK");
        assertFalse(TestSupport.onEdt(() -> {
            // Two new entries get the same alias and differ only by their comment, so save must
            // refuse them with the duplicate message.
            for (String comment : new String[] { "", "two" }) {
                d.addConnection();
                d.alias.setText("dup");
                d.server.setText(TestSupport.HOST);
                d.login.setText(TestSupport.USER);
                d.comment.setText(comment);
            }
            return d.save();
        }));
        assertEquals("The alias 'dup' is used twice.", TestSupport.lastMessage);
        assertEquals(before, xml());
        // Delete takes the selected entry, not the first one equal to it
        assertTrue(TestSupport.onEdt(() -> {
            // Index 0 is the existing connection and 1 and 2 are the two new ones, so index 2 is
            // the one commented "two".
            d.list.setSelectedIndex(2);
            d.deleteSelected();
            return d.save();
        }));
        assertTrue(xml().contains("alias=\"dup\"") && !xml().contains("two"));
        assertEquals(2, frame.getDbTree().getConnCount());
    }

    @Test
    public void manageAddEditDelete() throws Exception {
        ConnectionsJDialog d = openManage();
        assertTrue(TestSupport.onEdt(() -> {
            d.addConnection();
            d.alias.setText("second");
            d.server.setText(TestSupport.HOST);
            d.login.setText(TestSupport.USER);
            d.password.setText(TestSupport.PASSWORD);
            // An extra attribute row is saved as an ATRIBUTE element and read back as the
            // connection's first attribute.
            d.attrs.addRow(new Object[] { "useSSL", "false" });
            return d.save();
        }));
        assertTrue(xml().contains("<ATRIBUTE propertyName=\"useSSL\" propertyValue=\"false\"/>"));
        assertEquals(2, frame.getDbTree().getConnCount());
        assertEquals("useSSL", ctrl.getConnectionObj("second").getAttributes().get(0).getAttrKey());
        assertConnects("second");

        // rename: the stored password moves to the new key
        ConnectionsJDialog e = openManage();
        assertTrue(TestSupport.onEdt(() -> {
            // Index 1 is the entry added above.
            e.list.setSelectedIndex(1);
            e.alias.setText("renamed");
            return e.save();
        }));
        Properties p = psswds();
        assertFalse(p.containsKey(key("second")));
        assertTrue(p.containsKey(key("renamed")));
        assertTrue(xml().contains("alias=\"renamed\"") && xml().contains("useSSL"));
        assertConnects("renamed");

        ConnectionsJDialog del = openManage();
        assertTrue(TestSupport.onEdt(() -> {
            // Deleting and saving removes the entry from the XML and its password key, and the
            // controller no longer knows the name.
            del.list.setSelectedIndex(1);
            del.deleteSelected();
            return del.save();
        }));
        assertFalse(xml().contains("renamed"));
        assertFalse(psswds().containsKey(key("renamed")));
        assertEquals(1, frame.getDbTree().getConnCount());
        assertEquals(null, ctrl.getConnectionObj("renamed"));
    }
}
