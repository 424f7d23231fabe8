/*
 * Maps a dialog action to a panel title, with a generic title when the action is null. The last
 * branch of each switch catches every action not named before it.
 */
package garvoro.utils;

import garvoro.ui.dialog.AbstractJDialogWithStatus.Action;

/**
 * Titles of the SQLmark panels for each action.
 */
public final class GuiCompsConst {

	private GuiCompsConst() {
	}

	public static String getTitleForPanel(Action action) {
		if (action == null) {
			return "SQLmark";
		}
		switch (action) {
		case INSERT:
			return "New SQLmark";
		case EDIT:
			return "Edit SQLmark";
		case COPY:
			return "Copy SQLmark";
		default:
			// Any other action gets this title, for example MOVE gives "Move SQLmark".
			return "Move SQLmark";
		}
	}

	public static String getTitleForFolder(Action action) {
		if (action == null) {
			return "Folder";
		}
		switch (action) {
		case INSERT:
			return "New folder";
		case EDIT:
			return "Rename folder";
		default:
			// Any action other than INSERT and EDIT lands here, so it gets "Copy folder" as well.
			return "Copy folder";
		}
	}
}
