package garvoro.cmd.is;

import java.util.List;
import java.util.Map;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * 
 * Item provider.
 *
 */
public interface IACItemProvider {

    /**
     * Get all item suggestions as simple list.
     * 
     * @param wordStartsWith if word is not null, than return all suggestions which starts with word
     * @return all items as objects
     * @throws GarvoRoException on error
     */
    List<String> getSuggestionsAsSimpleList(String wordStartsWith) throws GarvoRoException;

    /**
     * Get all possible suggestions as map.
     * 
     * @param input input
     * @return all items as objects
     * @throws GarvoRoException on error
     */
    Map<ACItemType, List<String>> getSuggestionsAsMap(ACSuggestionInput input) throws GarvoRoException;

}
