/*
 * Popup action for a table node. The connection is reached through the table's parent database
 * node. Both go to TreeActionFactory.invoke, which calls the DbTreeController method named
 * actionMethod by reflection; errors end up with the frame.
 */
package garvoro.ui.dbtree.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.TableNode;

/**
 * Popup action of a table node: calls the DbTreeController method named actionMethod.
 */
public class TableAction extends AbstractAction {

    private final DbTreeController controller;

    private final TableNode node;

    private final String actionMethod;

    public TableAction(DbTreeController controller, TableNode node, String title, String actionMethod) {
        super(title);
        this.controller = controller;
        this.node = node;
        this.actionMethod = actionMethod;
    }

    public void actionPerformed(ActionEvent e) {
        TreeActionFactory.invoke(controller, actionMethod, node, node.getDatabaseNode().getConObj());
    }
}
