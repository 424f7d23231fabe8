/*
 * Binds a named Swing action to the text area's suggestion popup, so a key binding or menu entry
 * can open the popup through actionPerformed.
 */
package garvoro.cmd.is;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the autocomplete suggestions of the text area (Ctrl+Space).
 */
public class ACShowPopupAction extends AbstractAction {

    private final IACTextArea textArea;

    public ACShowPopupAction(IACTextArea textArea, String name) {
        super(name);
        this.textArea = textArea;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        textArea.showSuggestionsAsPopup();
    }
}
