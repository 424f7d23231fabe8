/*
 * Action with a key stroke and icon that hands the request to the console area's showSQLMark(),
 * the same call the SQLmarks menu's Add item makes.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Opens the add-SQLmark dialog for the selected query of the console.
 */
public class SQLMarkText extends AbstractAction {

    private final SqlJTextArea area;

    public SQLMarkText(SqlJTextArea area, String name, String ks, Icon icon) {
        super(name, icon);
        this.area = area;
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ks));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        area.showSQLMark();
    }
}
