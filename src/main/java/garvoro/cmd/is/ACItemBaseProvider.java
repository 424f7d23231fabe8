package garvoro.cmd.is;

import java.util.Collections;
import java.util.List;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * 
 * Base abstract excpl.
 *
 */
public abstract class ACItemBaseProvider implements IACItemProvider {

    /**
     * The returned list is immutable; adding to it throws UnsupportedOperationException.
     */
    @Override
    public List<String> getSuggestionsAsSimpleList(String wordStartsWith) throws GarvoRoException {
        // no suggestions by default, subclasses may override
        return Collections.emptyList();
    }

}
