/*
 * Reuses the database refresh with expansion always on. After the parent has rebuilt the node's
 * children, it selects and scrolls to the child whose table name equals the given one. It then
 * shows the table data for the connection.
 */
package garvoro.cmd.sql;

import java.util.Enumeration;

import javax.swing.tree.TreePath;

import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * After a table was created: reloads the database's tables, selects the new table and shows its
 * description and data.
 */
public class RefreshTbThread2 extends RefreshDbThread {

    private final String selectedTb;

    public RefreshTbThread2(DbTreeController controller, DatabaseNode dbNode, String selectedTb) {
        super(controller, dbNode, true);
        this.selectedTb = selectedTb;
    }

    @Override
    public void processResult(java.util.List<SQLCommandResult> log) {
        super.processResult(log);
        // This runs after super.processResult, so the children enumerated here are the freshly
        // rebuilt ones; a table the filter hid has no node, and then nothing is selected.
        Enumeration<?> tables = dbNode.children();
        while (tables.hasMoreElements()) {
            TableNode tb = (TableNode) tables.nextElement();
            if (tb.getUserObject().getName().equals(selectedTb)) {
                TreePath path = new TreePath(tb.getPath());
                controller.getDbTree().setSelectionPath(path);
                controller.getDbTree().scrollPathToVisible(path);
            }
        }
        try {
            controller.showTbData(dbNode.getConObj(), controller.getParentFrame());
        } catch (GarvoRoException e) {
            controller.getParentFrame().handleException(e);
        }
    }
}
