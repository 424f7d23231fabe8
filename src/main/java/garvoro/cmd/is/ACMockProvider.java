/*
 * Suggests SQL keywords read from configs/is/sqlkeywords, one trimmed keyword per non-empty line,
 * and returns them under the SqlKeyWorlds key only.
 */
package garvoro.cmd.is;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.fileutils.FileUtils;
import garvoro.ui.exceptions.GarvoRoException;

/**
 * 
 * Pro.
 *
 */
public class ACMockProvider extends ACItemBaseProvider implements IACItemProvider {

    @Override
    public Map<ACItemType, List<String>> getSuggestionsAsMap(ACSuggestionInput input) throws GarvoRoException {
        Map<ACItemType, List<String>> ret = new HashMap<ACItemType, List<String>>();
        // A null or empty word counts as no prefix, which selects the capped, unfiltered list.
        ret.put(ACItemType.SqlKeyWorlds, getClassicKeyWorlds(input.getWorldToComplete() != null
                && input.getWorldToComplete().length() > 0  ? input.getWorldToComplete() : null));
        return ret;
    }
    
    private List<String> getClassicKeyWorlds(String wordStartWith) throws GarvoRoException {
        List<String> cwl = ACMockProvider.this.getClassicKeyWorlds();
        if (wordStartWith != null) {
            List<String> ret = new ArrayList<String>();
            for (String cw:cwl) {
                // Uppercasing both sides makes matching ignore case, so the prefix "sel" keeps
                // "SELECT".
                if (cw.toUpperCase().startsWith(wordStartWith.toUpperCase())) {
                    ret.add(cw);
                }
            }
            return ret;
        } else {
            // Without a prefix, at most the first 20 keywords are returned, as a subList view of
            // the list just read.
            if (cwl != null && cwl.size() > 20) {
                cwl = cwl.subList(0, 20);
            }
            return cwl;
        }
    }
    
    private List<String> getClassicKeyWorlds() throws GarvoRoException {
        // The file is read again on every call, and a read failure arrives as GarvoRoException.
        return FileUtils.readLinesFromFileAsArray("configs/is/sqlkeywords");
    }

}
