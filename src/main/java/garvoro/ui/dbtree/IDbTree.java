/*
 * Lets the panels and the frame read connection state, disconnect everything and reload the tree
 * without depending on the JTree itself. DbTree implements it.
 */
package garvoro.ui.dbtree;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.dom.IResult;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * The connection tree as the panels and the frame see it.
 */
public interface IDbTree {

    IResult<ConnectionNode> init() throws GarvoRoException;

    ConnectionObject getCurrentConnection();

    boolean isSomethingConnected();

    void disconnectAll() throws GarvoRoException;

    void refreshTree() throws GarvoRoException;

    void refreshTreeAfterTableCreation(ConnectionObject conObj, String db, String tb);

    int getConnCount();
}
