package garvoro.ui.toolbar;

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
    private final List<JButton> items = new ArrayList<JButton>();

    public SqlmarksMngToolbar(ManageSQLmarksDialog dialog) {
        this.dialog = dialog;
        setFloatable(false);
        addItem("sqlmarksMngToolbar.newFolder", dialog::prepareActionNewFolder);
        addItem("sqlmarksMngToolbar.newMark", () -> dialog.prepareActionInsertSqlMark(null));
        addItem("sqlmarksMngToolbar.edit", dialog::prepareActionEditNode);
        addItem("sqlmarksMngToolbar.copy", dialog::prepareActionCopyNode);
        addItem("sqlmarksMngToolbar.move", dialog::prepareActionMoveSelectedNode);
        addItem("sqlmarksMngToolbar.moveUp", dialog::actionNodeMoveUp);
        addItem("sqlmarksMngToolbar.moveDown", dialog::actionNodeMoveDown);
        addItem("sqlmarksMngToolbar.delete", dialog::actionDeleteSelectedNode);
        addSeparator();
        JButton close = UiUtils.createButton("sqlmarksMngToolbar.close");
        close.addActionListener(e -> dialog.dispose());
        add(close);
    }

    private void addItem(String key, Runnable action) {
        JButton b = UiUtils.createButton(key);
        b.addActionListener(e -> {
            dialog.beforeAction();
            action.run();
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
