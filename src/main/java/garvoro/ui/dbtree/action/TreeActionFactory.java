/*
 * Creates the popup actions for connection, database and table nodes, each of which calls a
 * DbTreeController method through reflection. Each create method casts the given node to the kind
 * its action needs, so the wrong kind of node fails with ClassCastException at creation. invoke
 * chooses among methods of that name by what it can supply as arguments. Every failure, including
 * a missing method, goes to the parent frame as a GarvoRoException.
 */
package garvoro.ui.dbtree.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.AbstractNode;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * Creates the popup actions of the tree nodes. An action calls the DbTreeController method of
 * its name by reflection.
 */
public final class TreeActionFactory {

    private static final TreeActionFactory INSTANCE = new TreeActionFactory();

    private TreeActionFactory() {
    }

    public static TreeActionFactory getInstance() {
        return INSTANCE;
    }

    public DatabaseAction createDbAction(DbTreeController controller, AbstractNode node, String title, String actionMethod) {
        return new DatabaseAction(controller, (DatabaseNode) node, title, actionMethod);
    }

    public ConnectionAction createConAction(DbTreeController controller, AbstractNode node, String title, String actionMethod) {
        return new ConnectionAction(controller, (ConnectionNode) node, title, actionMethod);
    }

    public TableAction createTbAction(DbTreeController controller, AbstractNode node, String title, String actionMethod) {
        return new TableAction(controller, (TableNode) node, title, actionMethod);
    }

    /**
     * Calls the public controller method named actionMethod that takes the most of these
     * arguments: the node (by type), its ConnectionObject, null for a String, true for a boolean.
     * Errors go to the frame.
     */
    static void invoke(DbTreeController controller, String actionMethod, AbstractNode node, ConnectionObject conObj) {
        try {
            Method best = null;
            Object[] bestArgs = null;
            // Example: with methods m(ConnectionObject) and m(ConnectionNode, boolean) and a
            // ConnectionNode, both can be called, and the two-argument one wins.
            for (Method m : DbTreeController.class.getMethods()) {
                Object[] args = m.getName().equals(actionMethod) ? args(m.getParameterTypes(), node, conObj) : null;
                // The comparison is strictly greater, so of two matches with the same number of
                // arguments, the one found first is kept.
                if (args != null && (best == null || args.length > bestArgs.length)) {
                    best = m;
                    bestArgs = args;
                }
            }
            if (best == null) {
                // Thrown inside the try block, so it is caught below and reported to the frame
                // like any other error.
                throw new GarvoRoException("No tree action " + actionMethod + ".");
            }
            best.invoke(controller, bestArgs);
        } catch (InvocationTargetException e) {
            // The wrapper is removed, so the frame sees the exception the controller method threw.
            handle(controller, e.getCause());
        } catch (Exception e) {
            handle(controller, e);
        }
    }

    private static Object[] args(Class<?>[] types, AbstractNode node, ConnectionObject conObj) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // The node is checked first, so a parameter typed AbstractNode or Object receives the
            // node, not the connection. String parameters stay null, and any other type, such as
            // int, rules the method out.
            if (types[i].isInstance(node)) {
                args[i] = node;
            } else if (types[i] == ConnectionObject.class) {
                args[i] = conObj;
            } else if (types[i] == boolean.class) {
                args[i] = Boolean.TRUE;
            } else if (types[i] != String.class) {
                return null;
            }
        }
        return args;
    }

    private static void handle(DbTreeController controller, Throwable t) {
        // A GarvoRoException is passed on as it is; any other Throwable is wrapped in one first.
        if (t instanceof GarvoRoException) {
            controller.getParentFrame().handleException((GarvoRoException) t);
        } else {
            controller.getParentFrame().handleException(new GarvoRoException(t));
        }
    }
}
