package garvoro.ui.toolbar;

import javax.swing.JToolBar;

import garvoro.ui.actions.ActionFactory;
import garvoro.ui.frame.MainJFrame;

/**
 * The most used commands of the menu.
 */
public class MainToolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public MainToolbar(MainJFrame frame) {
		ActionFactory f = frame.getActionFactory();
		setFloatable(false);
		add(f.create(frame, "Connections", "images/connections.png", "manageConnections"));
		add(f.create(frame, "Refresh tree", "images/refresh.png", "refreshTree"));
		add(f.create(frame, "Disconnect all", "images/disconnect.png", "disconnectAll"));
		add(f.create(frame, "Create table", "images/table.png", "crtTbl"));
		add(f.create(frame, "Open", "images/open.png", "loadCnslFromFile"));
		add(f.create(frame, "Save", "images/save.png", "svCnsl"));
		add(f.create(frame, "Exit", "images/exit.png", "closeFrame"));
	}
}
