package garvoro.ui.dbtree.node;

import javax.swing.JPopupMenu;

/**
 * Node with a popup menu of actions.
 */
public interface PopupNode {

    JPopupMenu createPopup(int x, int y);
}
