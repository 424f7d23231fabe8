package garvoro.cmd.is;

/**
 * Text area that shows autocomplete suggestions and takes the chosen one.
 */
public interface IACTextArea {

    /**
     * Replaces the word being completed with the chosen suggestion.
     */
    void suggestionItemAction(String item);

    /**
     * Shows the suggestions for the word before the caret.
     */
    void showSuggestionsAsPopup();
}
