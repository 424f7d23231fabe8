/*
 * Holds the SQL editing area in a vertically scrolling pane with its toolbar across the top, and
 * passes the toolbar this panel. Most methods delegate to the text area; the panel adds a check
 * for an active connection before a selected SQL mark item is processed.
 */
package garvoro.ui.sqlarea;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.ui.frame.MainJFrame;
import garvoro.ui.toolbar.SqlConsoleToolbar;

/**
 * SqlConsolePanel contains the SQL text area and its toolbar.
 */
public class SqlConsolePanel  extends JPanel {
	private final MainJFrame parentFrame;
	private final SqlJTextArea sqlWindow;
	private final SqlConsoleToolbar sqlCnslBar;
	
	public SqlConsolePanel(MainJFrame parentFrame){
		super(new BorderLayout());
		this.parentFrame = parentFrame;
		this.sqlWindow  = new  SqlJTextArea(parentFrame);
		// The horizontal scrollbar is never shown.
		this.add(new JScrollPane(sqlWindow, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		this.sqlCnslBar = new SqlConsoleToolbar(this);
		this.add(this.sqlCnslBar, BorderLayout.NORTH);
	}
	
	public SqlJTextArea getSqlTextArea() {
    	return this.sqlWindow;
    }

	public SqlConsoleToolbar getSqlConsoleToolbar() {
    	return sqlCnslBar;
    }
	
	public MainJFrame getParentFrame(){
		return parentFrame;
	}

	public void setComponentSize(Dimension dim) {
		this.setPreferredSize(dim);
		this.setSize(dim);
	}
		
	public Dimension getComponentSize(){
		return this.getSize();		
	}
	
	public void resetFont() {
		this.sqlWindow.resetFontSize();
	}
	
	public void afterSelectingSqlMarkItem(String pos){		
		// Without a current connection the frame reports an error and the text area is never
		// called.
		if (this.getParentFrame().getCurrentConnection() == null) {
			this.getParentFrame().handleException("Connection does not exists.");
			return;
		}
		this.sqlWindow.afterSelectingSqlMarkItem(pos);		
	}
		
	public String getSelectedQueryFromArea() {
		// Delegates to getSelectedText2 on the text area.
		return sqlWindow.getSelectedText2();
	}
	
}
