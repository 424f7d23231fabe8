/*
 * Builds the left-hand navigation panel, with a database tree in a scroll pane inside a titled
 * inner panel and a simple search bar above it. The tree and its DbTreeController are created once
 * in the constructor, and most public methods just delegate to the tree. Searching works through
 * the SimpleSearchable callbacks, where clear and next each wrap a TreeSearchFilter in a
 * FilterTreeTask and hand it to the parent frame to run.
 */
package garvoro.ui.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.dom.IResult;
import garvoro.cmd.sql.task.FilterTreeTask;
import garvoro.cmd.sql.treemodel.DbTreeModel;
import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.ui.dbtree.DbTree;
import garvoro.ui.dbtree.IDbTree;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Panel with database TreeView inside for navigation through database objects
 * layout: BorderLayout
 */
public class TreePanel extends JPanel implements SimpleSearchable {
	
	private IDbTree dbTree = null;	
	//container with treeview, searchbar goes here
	private JPanel pane = null;
	private MainJFrame parentFrame = null;
	private DbTreeController treeController = null;
	private JScrollPane treeView = null;
	private SimpleSearchPanel search = null;
	
	/**
	 * A GarvoRoException while building the tree is passed to the frame instead of being thrown,
	 * so the fields after the failing step stay null.
	 */
	public TreePanel(MainJFrame parentFrame) {
		super(new BorderLayout());
		this.parentFrame =  parentFrame;
		try {
			this.treeController = new DbTreeController(parentFrame);
			this.dbTree = new DbTree(treeController);
			this.pane = new JPanel(new BorderLayout());
			this.treeView = new JScrollPane((DbTree)dbTree);	
			this.pane.setBorder(BorderFactory.createTitledBorder(UiUtils.localize("dbtree.root")));
			
			this.pane.add(this.treeView, BorderLayout.CENTER);
			
			this.add(pane, BorderLayout.CENTER);		
			
			// Creates the search panel during construction, so search is non-null for getFilter
			// and next unless construction failed first.
			this.showSearch();
			
		} catch(GarvoRoException e) {
			parentFrame.handleException(e);
		}
	}	
	
	/**
	 * Messages from tree initialisation are sent to the frame's error log before the result goes
	 * back to the caller.
	 */
	public IResult<ConnectionNode> init() throws GarvoRoException{			
			IResult<ConnectionNode> result = dbTree.init();
			this.parentFrame.logErr(result.getMessages());
			return result;
	}

	public void setComponentSize(Dimension dim) {
		this.setSize(dim);
		this.setPreferredSize(dim);
	}
	
	public DbTreeModel getTreeModel() {
		// The cast assumes dbTree is the DbTree created in the constructor.
		return ((DbTree)dbTree).getModel();
	}
	
	public ConnectionObject getCurrentConnection() {
		return dbTree.getCurrentConnection();
	}	
	
	public boolean isSomethingConnected() {
		return this.dbTree.isSomethingConnected();
	}
	
	public void disconnectAll() throws GarvoRoException {
		dbTree.disconnectAll();
	}
	
	public void refreshTree() throws GarvoRoException {
		dbTree.refreshTree();
	}
	
	public IDbTree getDbTree() {
		return dbTree;
	}
	
	public void refreshTreeAfterTableCreation(ConnectionObject conObj, String dbname, String tblname) {
		dbTree.refreshTreeAfterTableCreation(conObj, dbname, tblname);
	}
	
	//simple search
	@Override
	public void clear() {	
		// Marking the filter as clear asks the task to drop any active filtering; no filter text
		// is set.
		TreeSearchFilter filter = new TreeSearchFilter();
		filter.setClear(true);
		FilterTreeTask task = new FilterTreeTask(filter, this.treeController, false, false);
		parentFrame.addTaskPanelAndStart(task);		
	}
	
	public TreeSearchFilter getFilter() {
		TreeSearchFilter filter = new TreeSearchFilter();
        // An empty or null search text produces a clear filter instead of one that would match
        // everything.
        if(StringUtil.isNullOrEmtpyString(search.getSearchText())){
        	filter.setFilterText(null);
        	filter.setClear(true);        	
        } else {
            filter.setFilterText(search.getSearchText());
            filter.setClear(false);
        }
        return filter;	
    }

	@Override
	public void next() {
		TreeSearchFilter filter = new TreeSearchFilter();
		// The search text is used as it is, and the clear flag is not set here, unlike in
		// getFilter.
		filter.setFilterText(search.getSearchText());
		FilterTreeTask task = new FilterTreeTask(filter, this.treeController, false, false);
		parentFrame.addTaskPanelAndStart(task);
		
	}

	/**
	 * Only hides the search bar; it stays in the panel, so showSearch can bring it back without
	 * building it again.
	 */
	public void hideSearch() {
		if (search != null) {
			search.setVisible(false);		
			pane.validate();
			pane.repaint();
		}
	}

	public void showSearch() {		
		// The first call adds the bar at the top and revalidates the inner panel so it shows up;
		// later calls only make a hidden bar visible again.
		if (search == null) {
			search = new  SimpleSearchPanel(this);
			pane.add(search, BorderLayout.NORTH);
			pane.validate();
			pane.repaint();
			search.grabFocusForSearchField();
		} else if (!search.isVisible()){
			search.setVisible(true);			
		}
	}
	
	public DbTreeController getTreeController() {
		return treeController;
	}

}
