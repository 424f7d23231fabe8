/*
 * Popup action for a connection node. On click, it passes the node and the node's ConnectionObject
 * to TreeActionFactory.invoke, which picks the DbTreeController method named actionMethod by
 * reflection. The node and the method name are fixed when the action is built.
 */
package garvoro.ui.dbtree.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.ConnectionNode;

/**
 * Popup action of a connection node: calls the DbTreeController method named actionMethod.
 */
public class ConnectionAction extends AbstractAction {

    private final DbTreeController controller;

    private final ConnectionNode node;

    private final String actionMethod;

    public ConnectionAction(DbTreeController controller, ConnectionNode node, String title, String actionMethod) {
        super(title);
        this.controller = controller;
        this.node = node;
        this.actionMethod = actionMethod;
    }

    public void actionPerformed(ActionEvent e) {
        TreeActionFactory.invoke(controller, actionMethod, node, node.getUserObject());
    }
}
