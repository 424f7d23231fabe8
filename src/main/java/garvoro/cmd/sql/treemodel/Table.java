package garvoro.cmd.sql.treemodel;

import garvoro.ui.dbtree.node.userobj.MyUserObject;

/**
 * A table of a database, shown as a leaf of the database tree.
 */
public class Table extends MyUserObject {

    public Table(String name) {
        super(name);
    }
}
