package garvoro.cmd.sql.treemodel;

import java.util.ArrayList;
import java.util.List;

import garvoro.ui.dbtree.node.userobj.MyUserObject;

/**
 * A database of a connection with the tables loaded for it; equal by name.
 */
public class Database extends MyUserObject {

    private final List<Table> tables = new ArrayList<Table>();

    public Database(String name) {
        super(name);
    }

    public List<Table> getTables() {
        return tables;
    }

    public void addToTables(Table table) {
        tables.add(table);
    }

    public void removeFromTables(Table table) {
        tables.remove(table);
    }

    /**
     * A copy with the same name and no tables.
     */
    @Override
    public Object clone() {
        return new Database(getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Database && getName().equals(((Database) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
