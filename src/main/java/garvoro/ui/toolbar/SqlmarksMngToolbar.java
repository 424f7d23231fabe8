/*
 * Toolbar of the SQLmarks manage dialog. Each action button is wrapped so that dialog.beforeAction
 * runs first and the chosen dialog method second. The action buttons are kept in a list so that
 * they can be enabled or disabled together, while the close button is left out of that list.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;

import garvoro.ui.dialog.ManageSQLmarksDialog;
import garvoro.utils.UiUtils;

/**
 * Toolbar of the SQLmarks manage dialog: each button starts one of the dialog's actions.
 */
public class SqlmarksMngToolbar extends JToolBar {

    private final ManageSQLmarksDialog dialog;
    /**
     * Holds only the buttons made by addItem, in toolbar order; setEnabledItems walks this list.
     */
    private final List<JButton> items = new ArrayList<JButton>();

    public SqlmarksMngToolbar(final ManageSQLmarksDialog dialog) {
        this.dialog = dialog;
        setFloatable(false);
        addItem("sqlmarksMngToolbar.newFolder", new Runnable() {
            public void run() {
                dialog.prepareActionNewFolder();
            }
        });
        addItem("sqlmarksMngToolbar.newMark", new Runnable() {
            public void run() {
                // Null is passed to prepareActionInsertSqlMark for a new mark started from the
                // toolbar.
                dialog.prepareActionInsertSqlMark(null);
            }
        });
        addItem("sqlmarksMngToolbar.edit", new Runnable() {
            public void run() {
                dialog.prepareActionEditNode();
            }
        });
        addItem("sqlmarksMngToolbar.copy", new Runnable() {
            public void run() {
                dialog.prepareActionCopyNode();
            }
        });
        addItem("sqlmarksMngToolbar.move", new Runnable() {
            public void run() {
                dialog.prepareActionMoveSelectedNode();
            }
        });
        addItem("sqlmarksMngToolbar.moveUp", new Runnable() {
            public void run() {
                dialog.actionNodeMoveUp();
            }
        });
        addItem("sqlmarksMngToolbar.moveDown", new Runnable() {
            public void run() {
                dialog.actionNodeMoveDown();
            }
        });
        addItem("sqlmarksMngToolbar.delete", new Runnable() {
            public void run() {
                dialog.actionDeleteSelectedNode();
            }
        });
        addSeparator();
        // Close is added directly instead of through addItem: it skips beforeAction and is not in
        // items.
        JButton close = UiUtils.createButton("sqlmarksMngToolbar.close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        add(close);
    }

    private void addItem(String key, final Runnable action) {
        JButton b = UiUtils.createButton(key);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // beforeAction always runs before the specific action, on every button made here.
                dialog.beforeAction();
                action.run();
            }
        });
        items.add(b);
        add(b);
    }

    /**
     * Enables or disables the action buttons; close stays enabled.
     */
    public void setEnabledItems(boolean enabled) {
        for (JButton b : items) {
            b.setEnabled(enabled);
        }
    }
}
