/*
 * Wraps a DefaultTable in a scroll pane whose row header is a list of 1-based row numbers.
 * Clicking a number selects that table row, and setSelectedIndex keeps the table selection, the
 * header highlight and the scroll position in step. selectedIndex is written by the mouse handler,
 * by setSelectedIndex and by the header renderer whenever it paints a selected cell. setPanel
 * gives the table a reference back to this panel.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import garvoro.ui.table.DefaultTable;

public class SelectableTablePanel extends JPanel {
	protected DefaultTable table = null;
	/**
	 * Stays -1 until a click, setSelectedIndex or painting a selected header cell sets it.
	 */
	protected int selectedIndex = -1;
	protected JList rowHeader = null;
	
	public SelectableTablePanel(DefaultTable table){
		super(new BorderLayout());
		this.table = table;
		this.table.setPanel(this);
		// The size is read from the table each time it is asked, and each entry is its index plus
		// one, so row 0 shows 1. The model fires no change events, and repaintHeader only repaints
		// the list.
		ListModel lm = new AbstractListModel() {
            public int getSize() { return SelectableTablePanel.this.table.getRowCount(); }
            public Object getElementAt(int index) { return index + 1; }
        };
        this.rowHeader = new JList(lm);
        this.rowHeader.setFixedCellWidth(50);
        // A fixed 50-pixel width and the table's row height line the numbers up with the rows; the
        // height is read once here.
        this.rowHeader.setFixedCellHeight(this.table.getRowHeight());
        this.rowHeader.setCellRenderer(new RowHeaderRenderer(this.table));
        // The header highlights row 0 even when the table is empty.
        this.rowHeader.setSelectedIndex(0);
        this.rowHeader.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		// Clicking a number selects that whole table row and returns focus to the table. An
        		// empty table has no number to click (index -1).
        		SelectableTablePanel.this.selectedIndex = SelectableTablePanel.this.rowHeader.locationToIndex(e.getPoint());
        		if (SelectableTablePanel.this.selectedIndex < 0) {
        			return;
        		}
        		SelectableTablePanel.this.table.setRowSelectionInterval(SelectableTablePanel.this.selectedIndex,SelectableTablePanel.this.selectedIndex);
        		SelectableTablePanel.this.table.requestFocus();
        	}
        });
        JScrollPane scroll = new JScrollPane(this.table);
        scroll.setRowHeaderView(this.rowHeader);
        add(scroll);
        // setRowSelectionInterval(0, 0) throws IllegalArgumentException on an empty table, so
        // selection happens only when there is a row.
        if(this.table.getRowCount() > 0){
        	this.setSelectedIndex(0);
        }
	}
	
	/**
	 * Index must be a valid row. For example, 5 selects table row 5, highlights the number 6 in
	 * bold and scrolls until that row's first cell is visible.
	 */
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
		this.table.setRowSelectionInterval(this.selectedIndex,this.selectedIndex);
		this.rowHeader.setSelectedIndex(this.selectedIndex);
		this.rowHeader.repaint();
		Rectangle cellRect = this.table.getCellRect(this.selectedIndex, 0, false);
		this.table.scrollRectToVisible(cellRect);
	}
	
	public int getSelectedIndex(){
		return this.selectedIndex;
	}

	public DefaultTable getTable(){
		return this.table;
	}
	
	public void repaintHeader() {
		this.rowHeader.repaint();
    }
	
	/**
	 * Styled like the table header; an inner class so it can write the panel's selectedIndex.
	 */
	class RowHeaderRenderer extends JLabel implements ListCellRenderer {
		RowHeaderRenderer(DefaultTable table) {
			JTableHeader header = table.getTableHeader();
			setOpaque(true);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			// Plain 12-point "Default" for normal numbers; a selected number is switched to bold
			// when painted.
			setFont(new Font("Default",Font.PLAIN,12));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText((value == null) ? "" : value.toString());
			if(isSelected){
				this.setFont(new Font("Default",Font.BOLD,12));
				// Painting a selected cell records its index, so a selection changed inside the
				// list reaches selectedIndex once it is painted, though not the table selection.
				SelectableTablePanel.this.selectedIndex = index;
			}
			else{
				this.setFont(new Font("Default",Font.PLAIN,12));
			}
			return this;
		}
	}

}
