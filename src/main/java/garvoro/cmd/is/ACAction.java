package garvoro.cmd.is;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Suggestion menu entry: puts its item in place of the word being completed.
 */
public class ACAction extends AbstractAction {

    private final IACTextArea textArea;
    private final String item;

    public ACAction(IACTextArea textArea, String item) {
        super(item);
        this.textArea = textArea;
        this.item = item;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        textArea.suggestionItemAction(item);
    }
}
