package garvoro.cmd.is;

import javax.swing.JMenuItem;

/**
 * 
 * Menu item.
 *
 */
public class ACMenuItem extends JMenuItem {

    /**
     * Set-up standard menu-item.
     * 
     * @param textArea text area
     * @param item item
     */
    public ACMenuItem(final IACTextArea textArea, final String item) {
        // The action is built from the text area and the item text.
        super(new ACAction(textArea, item));
    }
    
    /**
     * Set-up menu-item; the type is not used.
     * 
     * @param textArea text area
     * @param type type
     * @param item item
     */
    public ACMenuItem(final IACTextArea textArea, final ACItemType type, final String item) {
        // Same action as the two-argument form; the type never reaches it.
        super(new ACAction(textArea, item));
    }
}
