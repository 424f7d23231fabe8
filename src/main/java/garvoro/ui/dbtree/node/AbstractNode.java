package garvoro.ui.dbtree.node;

import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.DbTreeController;
import garvoro.ui.dbtree.node.userobj.IMyUserObject;

/**
 * Node of the database tree; it keeps the controller its popup actions call.
 */
public abstract class AbstractNode extends DefaultMutableTreeNode {

    private final DbTreeController dbTreeController;

    protected AbstractNode(IMyUserObject userObject, DbTreeController dbTreeController, boolean allowsChildren) {
        super(userObject, allowsChildren);
        this.dbTreeController = dbTreeController;
    }

    @Override
    public IMyUserObject getUserObject() {
        return (IMyUserObject) super.getUserObject();
    }

    public DbTreeController getDbTreeController() {
        return dbTreeController;
    }

    /**
     * Stores the expansion state in the connection's tree settings.
     */
    public abstract void setExpanded(boolean expanded);
}
