/*
 * Action that moves focus to the console's search field. It asks the area's parent frame to make
 * that request, so the action holds only the area.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Puts the caret in the console's search field (Ctrl+F).
 */
public class SearchFocusAction extends AbstractAction {

    private final SqlJTextArea area;

    public SearchFocusAction(SqlJTextArea area) {
        super("search");
        this.area = area;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        area.getParentFrame().requestSearchSqlCnsFocus();
    }
}
