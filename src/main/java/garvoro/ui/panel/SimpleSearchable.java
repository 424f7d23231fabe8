package garvoro.ui.panel;

/**
 * Something a SimpleSearchPanel searches in: next() for the typed text, clear() when it is gone.
 */
public interface SimpleSearchable {

    void clear();

    void next();
}
