/*
 * Puts a search field and a clear button in a fixed toolbar in front of a SimpleSearchable. After
 * each key release the field's text decides the step: non-empty text enables clear and calls
 * next(); empty text disables clear and calls clear() on the searchable. The searchable reads the
 * query back through getSearchText.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import garvoro.ui.actions.ActionDef;
import garvoro.ui.panel.action.SearchClearAction;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;
import garvoro.utils.Util;

public class SimpleSearchPanel extends JPanel  {
	private final SimpleSearchable searchable;
	private JTextField tSearch = null;
	private final JButton btnClr;
	
	public SimpleSearchPanel(SimpleSearchable searchable) {
		super();
		this.setLayout(new BorderLayout());
		this.searchable = searchable;
		JToolBar searchBar = new JToolBar();
		searchBar.setFloatable(false);
		this.tSearch = new JTextField();
		tSearch.setColumns(7);
		this.tSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				JTextField tf = (JTextField) e.getSource();
				if(!StringUtil.isNullOrEmtpyString(tf.getText())){
					SimpleSearchPanel.this.btnClr.setEnabled(true);
					SimpleSearchPanel.this.searchable.next();
				}
				else{
					SimpleSearchPanel.this.btnClr.setEnabled(false);
					// Setting null leaves the field empty.
					tf.setText(null);
					SimpleSearchPanel.this.searchable.clear();
				}
			}});
		searchBar.add(this.tSearch);
		ActionDef actionDef = UiUtils.createActionDef("Clear filter", Util.createIcon("images/clear.png"), null, true);
		// btnClr is final and assigned here, after the key listener was created; that listener
		// reads it only when a key event comes in.
		this.btnClr = new JButton(new SearchClearAction(this.searchable, this, actionDef));
		searchBar.add(this.btnClr);
		// Disabled at first because the field starts empty.
		this.btnClr.setEnabled(false);
		this.add(searchBar, BorderLayout.NORTH);
	}

	public String getSearchText(){
		return this.tSearch.getText();
	}
	
	public void grabFocusForSearchField(){
		this.tSearch.grabFocus();
	}
	
	public void clear(){
		// Only empties the field: the searchable is not told and the clear button keeps its state.
		this.tSearch.setText(null);
	}
}
