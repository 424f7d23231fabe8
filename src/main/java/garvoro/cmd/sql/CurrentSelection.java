/*
 * Keeps the connection, database and table chosen last in the tree, and on each new choice sets
 * three flags saying whether the connection, the database or the table differ from the previous
 * choice. setCurrentConnection is the only writer of the state. The is*Changed getters report the
 * result of its last call and are all true before the first call.
 */
package garvoro.cmd.sql;

/**
 * Connection, table, database information
 * of something which has been chosen.
 *
 */
public class CurrentSelection {

    /**
     * Connection object of the previous choice; null until the first setCurrentConnection call,
     * which then takes the outer else branch and stores the passed object.
     */
    private ConnectionObject currentConnObj = null;

    private boolean dbChanged = true;

    private boolean tbChanged = true;

    private boolean conChanged = true;

    public boolean isDbChanged() {
        return dbChanged;
    }

    public boolean isTbChanged() {
        return tbChanged;
    }

    private void setTbChanged(boolean tbChanged) {
        this.tbChanged = tbChanged;
    }

    public boolean isConChanged() {
        return conChanged;
    }

    private void setConChanged(boolean conChanged) {
        this.conChanged = conChanged;
    }

    private void setDbChanged(boolean dbChanged) {
        this.dbChanged = dbChanged;
    }

    /**
     * Check if connections, database and table has been changed;
     * keep last choose.
     * Purpose is to not change current database if it's not necessary,
     * table if it's not necessary.
     */
    public void setCurrentConnection(ConnectionObject con, String newSelectedDb, String tb) {
        //connection
        if (getCurrentConnObj() != null
                && getCurrentConnObj().equals(con)) {
            // The stored object is kept but takes the passed object's connection, so both hold the
            // same one.
            setConChanged(false);
            getCurrentConnObj().setConnection(con.getConnection());

            //database
            if (getCurrentConnObj().getLastSelectedDb() != null
                    && getCurrentConnObj().getLastSelectedDb().equals(newSelectedDb)) {
                setDbChanged(false);
                getCurrentConnObj().setLastSelectedDb(newSelectedDb);
                con.setLastSelectedDb(newSelectedDb);

                // Example: the last choice was shop.users and a new call passes the same
                // connection, "shop" and "orders". The connection and database flags go false, the
                // table flag goes true, and both objects record "orders".
                if (getCurrentConnObj().getLastSelectedTb() != null
                        && getCurrentConnObj().getLastSelectedTb().equals(tb)) {
                    setTbChanged(false);
                } else {
                    setTbChanged(true);
                    getCurrentConnObj().setLastSelectedTb(tb);
                    con.setLastSelectedTb(tb);
                }
            } else {
                // A different or null database also marks the table as changed. A null remembered
                // database lands here too, so the call after a null database reports a database
                // change.
                setDbChanged(true);
                setTbChanged(true);
                getCurrentConnObj().setLastSelected(newSelectedDb, tb);
                con.setLastSelectedDb(newSelectedDb);
                con.setLastSelectedTb(tb);
            }

        } else {
            setConChanged(true);
            setDbChanged(true);
            setTbChanged(true);
            this.currentConnObj = con;
            con.setLastSelected(newSelectedDb, tb);
            con.setLastSelectedDb(newSelectedDb);
            con.setLastSelectedTb(tb);
        }
    }

    public ConnectionObject getCurrentConnObj() {
        return currentConnObj;
    }

}
