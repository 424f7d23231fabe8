package garvoro.ui.dbtree.node.userobj;

/**
 * User object of a database tree node.
 */
public interface IMyUserObject {
}
