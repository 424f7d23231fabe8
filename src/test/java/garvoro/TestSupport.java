package garvoro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionUtils;
import garvoro.ui.frame.MainJFrame;

/**
 * Test helpers: the test database, a main window started as the program starts it, and answers to
 * modal dialogs. Tests run in target/test-home (see pom.xml).
 */
public final class TestSupport {

	public static final String HOST = System.getProperty("test.db.host", "127.0.0.1");
	public static final String USER = System.getProperty("test.db.user", "garvoro");
	public static final String PASSWORD = System.getProperty("test.db.password", "garvoro");

	static {
		try {
			// Loaded before any window opens: loading it first on the event thread while the X
			// toolkit thread loads it too can deadlock.
			Class.forName("java.awt.event.MouseEvent");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestSupport() {
	}

	/** A connection object to the test server, not yet connected; its alias is "test". */
	public static ConnectionObject connectionObject() {
		ConnectionObject con = new ConnectionObject();
		con.setAlias("test");
		con.setServer(HOST);
		con.setPort("3306");
		con.setLogin(USER);
		con.setComment("");
		con.setSerialNumber(0);
		con.setDecodedPsswd(PASSWORD.toCharArray());
		return con;
	}

	/** A connected connection object to the test server. */
	public static ConnectionObject connection() throws Exception {
		ConnectionObject con = connectionObject();
		con.connect();
		return con;
	}

	/** Runs statements on the test server with a plain JDBC connection. */
	public static void sql(String... statements) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":3306/?useSSL=false", USER, PASSWORD);
				Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** Writes the connections file (and the stored password of each) as the dialogs save them. */
	public static void configureConnections(ConnectionObject... cons) throws Exception {
		new File("configs").mkdirs();
		new File(FileConst.CONNECTIONS_XML).delete();
		new File("configs/psswds.properties").delete();
		FileUtils.updateChangesToXmlConnections(new ArrayList<>(Arrays.asList(cons)), FileConst.CONNECTIONS_XML);
		for (ConnectionObject c : cons) {
			ConnectionUtils.updatePassword(ConnectionUtils.getKeyForPasswordProps(c), ConnectionUtils.getKeyForPasswordProps(c),
					CommandFasade.getInstance().encodePsswd(PASSWORD.toCharArray()).toCharArray());
		}
	}

	/**
	 * Starts the main window as GarvoRo.main does, with one stored connection "test" (password
	 * stored), no update check, and waits until it is shown.
	 */
	public static MainJFrame startFrame() throws Exception {
		configureConnections(connectionObject());
		return launch();
	}

	/** Starts the main window with the connections configured now, without the update check. */
	public static MainJFrame launch() throws Exception {
		final Properties props = new Properties();
		props.setProperty("title", "GarvoRo");
		return onEdt(() -> {
			MainJFrame frame = new MainJFrame(props);
			frame.getApplicationSettings().setProperties(noUpdateCheck());
			frame.init();
			return frame;
		});
	}

	private static Properties noUpdateCheck() throws Exception {
		Properties p = FileUtils.loadPopertiesFromFile("props/client.properties", false);
		p.setProperty("chck4UpdOnStart", "false");
		return p;
	}

	/** Runs the call on the event thread (at once when already there) and returns its result; its exception is rethrown. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return call.call();
		}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Disconnects the window's connections and closes every window. */
	public static void close(MainJFrame frame) throws Exception {
		onEdt(() -> {
			frame.disconnectAll();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	/** A press of this mouse button (MouseEvent.BUTTON1, BUTTON3) on the tree node, as the mouse gives it. */
	public static void press(JTree tree, TreeNode node, int button) throws Exception {
		onEdt(() -> {
			TreePath path = new TreePath(((DefaultMutableTreeNode) node).getPath());
			tree.scrollPathToVisible(path);
			Rectangle r = tree.getPathBounds(path);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.getMaskForButton(button), r.x + 5, r.y + 5, 1, false, button));
			return null;
		});
	}

	/** Waits until the event queue has run what is in it now. */
	public static void flushEdt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Waits (at most 20 s) until the condition holds, flushing the event queue between tries. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}

	/** The message of the option pane that clickWhenShown answered last, if it was one. */
	public static volatile String lastMessage;

	/**
	 * Starts a thread that waits for a shown dialog holding a button with this text and clicks
	 * it. Call it before the code that opens the modal dialog.
	 */
	public static void clickWhenShown(final String buttonText) {
		lastMessage = null;
		whenShown(w -> findButton(w, buttonText) != null, w -> {
			for (JOptionPane pane : find(w, JOptionPane.class)) {
				lastMessage = String.valueOf(pane.getMessage());
			}
			findButton(w, buttonText).doClick();
		});
	}

	/** Starts a thread that closes the next shown option pane by its window, as its close button does. */
	public static void closeWhenShown() {
		whenShown(w -> !find(w, JOptionPane.class).isEmpty(), w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	/** Chooses this file in the file chooser that opens next. */
	public static void choose(File file) {
		whenShown(w -> !find(w, JFileChooser.class).isEmpty(), w -> {
			JFileChooser ch = find(w, JFileChooser.class).get(0);
			ch.setSelectedFile(file);
			ch.approveSelection();
		});
	}

	/**
	 * Starts a thread that waits (at most 20 s) for a shown dialog that matches, then runs the
	 * action on it on the event thread.
	 */
	public static void whenShown(Predicate<Window> match, Consumer<Window> action) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && match.test(w)) {
						SwingUtilities.invokeLater(() -> action.accept(w));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The first button with this text inside the container, or null. */
	public static AbstractButton findButton(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = findButton((Container) comp, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The components of a type inside the container, in order. */
	public static <C> List<C> find(Container c, Class<C> type) {
		List<C> list = new ArrayList<>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) {
				list.add(type.cast(comp));
			}
			if (comp instanceof Container) {
				list.addAll(find((Container) comp, type));
			}
		}
		return list;
	}
}
