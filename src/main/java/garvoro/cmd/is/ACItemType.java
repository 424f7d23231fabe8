package garvoro.cmd.is;

/**
 * 
 * Items.
 *
 */
public enum ACItemType {
    
    /** Items.  */
    SqlKeyWorlds, Databases, Tables, Columns;
}
