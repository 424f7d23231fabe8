/*
 * Action that finds the next match in the console area. It climbs the component tree to the
 * enclosing SqlConsolePanel and passes that panel's toolbar search text to the area's next().
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Goes to the next match of the console's search text (F3).
 */
public class NextAction extends AbstractAction {

    private final SqlJTextArea area;

    public NextAction(SqlJTextArea area) {
        super("next");
        this.area = area;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The lookup is redone on every call, so the area must sit inside a SqlConsolePanel
        // whenever the action fires.
        SqlConsolePanel panel = (SqlConsolePanel) SwingUtilities.getAncestorOfClass(SqlConsolePanel.class, area);
        area.next(panel.getSqlConsoleToolbar().getSearchText());
    }
}
