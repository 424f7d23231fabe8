package garvoro.ui.sqlarea;

import garvoro.ui.frame.MainJFrame;

/**
 * Methods implemented by class responsible for processing 
 * other methods from SqlJTextArea
 */
public interface ISqlJTextArea {
	/**
	 * Inserts some text at current cursor position in textarea.
	 * @param text
	 */
	public void insertToCurrentPosition(String text); 
		
	/**
	 * Inserts some text at the end of the textarea.
	 * @param text
	 */
	public void insertToEnd(String text); 	
	
	/**
	 * Removes highlights from the textarea.
	 */
	public void removeHighlights();
	
	/**
	 * Set textArea to show given text.
	 * @param text
	 */
	public void setText(String text); 
	
	/**
	 * Highlights all occurrences of the given text.
	 * @param text
	 */
	public void hAll(String text);

	public void processSearch(String searchChars);
	
	/**
	 * Next search in the window on this text.
	 * @param text
	 */
	public void next(String text);

	public void executeQuery();
	
	public void explainQuery();
	
	public String getText();
	
	/**
	 * SqlConsolePanel uses this to read the selected query.
	 */
	public String getSelectedText2();
	
	public MainJFrame getParentFrame();
	
	/**
	 * Appends a new line.
	 */
	public void appendNewLine();
	
	
	/**
	 * SqlConsolePanel calls this only after it has confirmed that a current connection exists.
	 */
	public void afterSelectingSqlMarkItem(String pos);
	
	
}
