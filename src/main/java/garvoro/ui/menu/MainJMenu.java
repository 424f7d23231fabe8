/*
 * Builds the main window's menu bar once, in the constructor. The File, Connections and Tables
 * menus are filled with actions that ActionFactory creates from a label, an optional icon path and
 * a key name, each bound to the frame. A SqlMarksMenu is appended last and kept in a field, where
 * getSqlMarksMenu exposes it so its reload() can be called later.
 */
package garvoro.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import garvoro.ui.actions.ActionFactory;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlConsolePanel;

/**
 * The main window's menu: files, connections, tables and SQLmarks.
 */
public class MainJMenu extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final SqlMarksMenu sqlMarksMenu;

	/**
	 * Nothing here catches the exceptions that ActionFactory.create throws, so one failing action
	 * aborts the whole menu bar.
	 */
	public MainJMenu(final MainJFrame frame, SqlConsolePanel console) throws Exception {
		ActionFactory f = ActionFactory.getInstance();

		JMenu file = new JMenu("File");
		file.add(f.create(frame, "Load console from file...", "images/open.png", "loadCnslFromFile"));
		file.add(f.create(frame, "Save console...", "images/save.png", "svCnsl"));
		file.add(f.create(frame, "Save SQL log...", null, "svDtls"));
		file.addSeparator();
		file.add(f.create(frame, "Save results of the data tab...", null, "saveResultsFromTable"));
		file.add(f.create(frame, "Save results of the SQL tab...", null, "saveResultsFromQuery"));
		file.addSeparator();
		file.add(f.create(frame, "Save layout", null, "saveLayout"));
		file.add(f.create(frame, "Exit", "images/exit.png", "closeFrame"));
		add(file);

		JMenu conn = new JMenu("Connections");
		conn.add(f.create(frame, "Manage connections...", "images/connections.png", "manageConnections"));
		conn.add(f.create(frame, "Refresh tree", "images/refresh.png", "refreshTree"));
		conn.add(f.create(frame, "Reconnect", null, "reconnectCurrentConnection"));
		conn.add(f.create(frame, "Disconnect all", "images/disconnect.png", "disconnectAll"));
		conn.addSeparator();
		// Wired by hand rather than through the factory. It reaches the tree controller only when
		// clicked, so the tree panel must exist by then, not at construction.
		JMenuItem crDb = new JMenuItem("Create database...");
		crDb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.getTreePanel().getTreeController().openDbWizard();
			}
		});
		conn.add(crDb);
		conn.add(f.create(frame, "Create table...", "images/table.png", "crtTbl"));
		add(conn);

		JMenu tables = new JMenu("Tables");
		tables.add(f.create(frame, "Refresh table data", null, "refreshTabDataPane"));
		tables.add(f.create(frame, "Clear tabs", null, "clearAllTabTabs"));
		add(tables);

		// Added last, so it is the rightmost menu. It needs the console because choosing a mark
		// puts the mark's query into it.
		sqlMarksMenu = new SqlMarksMenu(frame, console);
		add(sqlMarksMenu);
	}

	public SqlMarksMenu getSqlMarksMenu() {
		return sqlMarksMenu;
	}
}
