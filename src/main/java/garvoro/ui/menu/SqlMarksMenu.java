/*
 * Builds the SQLmarks menu from the stored mark tree. reload() empties the menu, adds the fixed
 * Add and Manage items and a separator, then walks the tree returned by SQLmarkTree.loadMarks.
 * Folder nodes become submenus and leaf nodes become items, and each item captures its own mark
 * for the console. The constructor runs reload() once; it must be called again to show marks
 * stored later.
 */
package garvoro.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SQLmarkObject;
import garvoro.ui.dbtree.SQLmarkTree;
import garvoro.ui.dialog.ManageSQLmarksDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.utils.UiUtils;

/**
 * The SQLmarks menu: add a mark from the console, open the manage dialog, then the stored marks
 * with folders as submenus. Choosing a mark puts its query into the console.
 */
public class SqlMarksMenu extends JMenu {

    private final MainJFrame frame;
    private final SqlConsolePanel console;

    public SqlMarksMenu(final MainJFrame frame, SqlConsolePanel console) {
        super(UiUtils.localize("sqlMarksMenu.title"));
        this.frame = frame;
        this.console = console;
        try {
            reload();
        } catch (final GarvoRoException ex) {
            // The frame cannot log while its menu is being built, so the error is reported later.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.handleException(ex);
                }
            });
        }
    }

    /**
     * Rebuilds the menu from the stored marks.
     */
    public void reload() throws GarvoRoException {
        // Clearing first makes reload() repeatable; without it each call would append a second
        // copy of every item.
        removeAll();
        JMenuItem add = UiUtils.createMenuItem(UiUtils.localize("sqlMarksMenu.add"), null, true);
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                console.getSqlTextArea().showSQLMark();
            }
        });
        add(add);
        JMenuItem manage = UiUtils.createMenuItem(UiUtils.localize("sqlMarksMenu.manage"), null, true);
        manage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ManageSQLmarksDialog dialog = new ManageSQLmarksDialog(frame);
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            }
        });
        add(manage);
        addSeparator();
        // If loading the marks throws, the exception propagates after the fixed items were added,
        // leaving a menu with only Add, Manage and the separator.
        addMarks(this, SQLmarkTree.loadMarks(false));
        // Lays the menu out again, because its items change after it may already have been shown.
        revalidate();
    }

    /**
     * Recursively mirrors one folder node into the given menu. Nodes that allow children become
     * submenus titled by their String user object and are filled before being added. Other nodes
     * must hold a SQLmarkObject. For example, a root holding folder "reports" with mark "daily"
     * yields submenu "reports" containing item "daily".
     */
    private void addMarks(JMenu menu, DefaultMutableTreeNode folder) {
        for (int i = 0; i < folder.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) folder.getChildAt(i);
            if (node.getAllowsChildren()) {
                JMenu sub = new JMenu((String) node.getUserObject());
                addMarks(sub, node);
                menu.add(sub);
            } else {
                // Declared per iteration and final, so each listener keeps the mark of its own
                // node.
                final SQLmarkObject mark = (SQLmarkObject) node.getUserObject();
                JMenuItem item = new JMenuItem(mark.getName());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        console.afterSelectingSqlMarkItem(mark.getValue());
                    }
                });
                menu.add(item);
            }
        }
    }
}
