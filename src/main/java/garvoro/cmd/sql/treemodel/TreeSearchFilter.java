package garvoro.cmd.sql.treemodel;

/**
 * Text the tree is filtered by; a clear filter shows the whole tree.
 */
public class TreeSearchFilter {

    private String filterText = null;

    private boolean clear = false;

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
