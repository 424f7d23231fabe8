/*
 * Action behind the clear button of a SimpleSearchPanel, built from an ActionDef that supplies its
 * label, icon, shortcut and initial enabled state. Using it empties the panel's field and then
 * tells the searchable to drop its search.
 */
package garvoro.ui.panel.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import garvoro.ui.actions.ActionDef;
import garvoro.ui.panel.SimpleSearchPanel;
import garvoro.ui.panel.SimpleSearchable;

/**
 * Clear button of a SimpleSearchPanel: empties the field, clears the search and disables the
 * button.
 */
public class SearchClearAction extends AbstractAction {

    private final SimpleSearchable searchable;

    private final SimpleSearchPanel panel;

    public SearchClearAction(SimpleSearchable searchable, SimpleSearchPanel panel, ActionDef actionDef) {
        super(actionDef.getName(), actionDef.getIcon());
        putValue(ACCELERATOR_KEY, actionDef.getAccelerator());
        setEnabled(actionDef.isEnabled());
        this.searchable = searchable;
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The order is field, then searchable, then button. Once cleared there is nothing left to
        // clear, so the event's source, which must be a JButton, is disabled until something
        // enables it again.
        panel.clear();
        searchable.clear();
        ((JButton) e.getSource()).setEnabled(false);
    }
}
