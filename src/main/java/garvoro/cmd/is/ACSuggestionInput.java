package garvoro.cmd.is;

/**
 * 
 * Input.
 *
 */
public class ACSuggestionInput {
    
    /** sentence. */
    private String wholeSentence;
    /** word to complete trough jsentence. */
    private String worldToComplete;
    /** start index of word to complete in wholeSentence. */
    private int worldStartIndex;
    /** end index of word to complete in wholeSentence. */
    private int worldEndIndex;
    
    /**
     * Setup inpt.
     * 
     * @param wholeSentence0 sentence
     * @param worldToComplete0 word to complete
     * @param worldStartIndex0 start index in sentence
     * @param worldEndIndex0 end index in sentence
     */
    public ACSuggestionInput(final String wholeSentence0,
            final String worldToComplete0, 
            final int worldStartIndex0,
            final int worldEndIndex0) {
        // Values are stored as given. The indices are not checked against the sentence, and the
        // word may be null or empty, which ACMockProvider treats as no prefix.
        this.wholeSentence = wholeSentence0;
        this.worldToComplete = worldToComplete0;
        this.worldStartIndex = worldStartIndex0;
        this.worldEndIndex = worldEndIndex0;
    }

    public String getWholeSentence() {
        return wholeSentence;
    }

    /**
     * All setters replace a field without checking it against the others, so callers keep word,
     * sentence and indices consistent.
     */
    public void setWholeSentence(String wholeSentence) {
        this.wholeSentence = wholeSentence;
    }

    public String getWorldToComplete() {
        return worldToComplete;
    }

    public void setWorldToComplete(String worldToComplete) {
        this.worldToComplete = worldToComplete;
    }

    public int getWorldStartIndex() {
        return worldStartIndex;
    }

    public void setWorldStartIndex(int worldStartIndex) {
        this.worldStartIndex = worldStartIndex;
    }

    public int getWorldEndIndex() {
        return worldEndIndex;
    }

    public void setWorldEndIndex(int worldEndIndex) {
        this.worldEndIndex = worldEndIndex;
    }
}
