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
		String[][] commands = { { "Connections", "connections", "manageConnections" },
				{ "Refresh tree", "refresh", "refreshTree" }, { "Disconnect all", "disconnect", "disconnectAll" },
				{ "Create table", "table", "crtTbl" }, { "Open", "open", "loadCnslFromFile" }, { "Save", "save", "svCnsl" },
				{ "Exit", "exit", "closeFrame" } };
		for (String[] c : commands) {
			// The icons are placeholders, so the buttons show their names too.
			add(f.create(frame, c[0], "images/" + c[1] + ".png", c[2])).setHideActionText(false);
		}
	}
}
