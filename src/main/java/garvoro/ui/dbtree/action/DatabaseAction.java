/*
 * Popup action for a database node. On click, it passes the node and the connection from getConObj
 * to TreeActionFactory.invoke, which calls the DbTreeController method named actionMethod. The
 * node and the method name are fixed when the action is built.
 */
package garvoro.ui.dbtree.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.DatabaseNode;

/**
 * Popup action of a database node: calls the DbTreeController method named actionMethod.
 */
public class DatabaseAction extends AbstractAction {

    private final DbTreeController controller;

    private final DatabaseNode node;

    private final String actionMethod;

    public DatabaseAction(DbTreeController controller, DatabaseNode node, String title, String actionMethod) {
        super(title);
        this.controller = controller;
        this.node = node;
        this.actionMethod = actionMethod;
    }

    public void actionPerformed(ActionEvent e) {
        TreeActionFactory.invoke(controller, actionMethod, node, node.getConObj());
    }
}
