package garvoro.ui.table;

import javax.swing.JTable;

import garvoro.ui.panel.SelectableTablePanel;

/**
 * The table of a SelectableTablePanel.
 */
public class DefaultTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The table keeps no reference to its panel.
	 */
	public void setPanel(SelectableTablePanel panel) {
	}
}
