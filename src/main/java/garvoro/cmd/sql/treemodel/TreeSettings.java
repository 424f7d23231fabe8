package garvoro.cmd.sql.treemodel;

import java.util.HashSet;
import java.util.Set;

/**
 * Tree state of one connection: whether it is expanded, which databases are expanded and have
 * their tables loaded, and the database (and table) in use on the server session.
 */
public class TreeSettings {

    private boolean expanded = false;

    private final Set<String> expandedDbs = new HashSet<String>();

    private final Set<String> loadedDbs = new HashSet<String>();

    private String markedDb = null;

    private String markedTb = null;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isDatabaseExpanded(String db) {
        return expandedDbs.contains(db);
    }

    public void setDatabaseExpanded(String db, boolean expand) {
        set(expandedDbs, db, expand);
    }

    public boolean isDatabaseLoaded(String db) {
        return loadedDbs.contains(db);
    }

    public void setDatabaseLoaded(String db, boolean loaded) {
        set(loadedDbs, db, loaded);
    }

    public boolean isDatabaseMarked(String db) {
        return db != null && db.equals(markedDb);
    }

    /**
     * Only one database is marked at a time; marking another one also forgets the marked table.
     */
    public void setDatabaseMarked(String db, boolean mark) {
        if (mark) {
            if (!isDatabaseMarked(db)) {
                markedTb = null;
            }
            markedDb = db;
        } else if (isDatabaseMarked(db)) {
            markedDb = null;
            markedTb = null;
        }
    }

    public boolean isTableMarked(String db, String tb) {
        return isDatabaseMarked(db) && tb != null && tb.equals(markedTb);
    }

    public void setTableMarked(String db, String tb) {
        setDatabaseMarked(db, true);
        markedTb = tb;
    }

    private static void set(Set<String> set, String db, boolean in) {
        if (in) {
            set.add(db);
        } else {
            set.remove(db);
        }
    }
}
