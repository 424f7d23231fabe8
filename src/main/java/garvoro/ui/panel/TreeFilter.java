/*
 * Filters a database navigation tree and its backing connection data by a case-sensitive substring
 * taken from a TreeSearchFilter. For the Swing tree, filter first deep-copies the node tree with
 * copyNode, then filterNode prunes non-matching leaves from the copy, so the caller's tree is not
 * changed. For connection data, filter(Map) builds a new map of cloned connections and databases
 * that keep only matching tables. Each public filter overload, for the tree, the map, a list or a
 * single name, goes through the same matchText test.
 */
package garvoro.ui.panel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.treemodel.Database;
import garvoro.cmd.sql.treemodel.Table;
import garvoro.cmd.sql.treemodel.TreeSearchFilter;
import garvoro.ui.dbtree.node.AbstractNode;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.dbtree.node.DatabaseNode;
import garvoro.ui.dbtree.node.TableNode;
import garvoro.ui.dbtree.node.userobj.IMyUserObject;

public class TreeFilter {	
	private final String filterText = null;
	/**
	 * When null, matchText accepts every text, so each filter keeps everything.
	 */
	private final TreeSearchFilter filter;
	
	public TreeFilter(TreeSearchFilter filter) {
		this.filter = filter;	
	}

	public DefaultMutableTreeNode filter(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode newNode = copyNode(node);
		return filterNode(newNode);
	}
		
	/**
	 * Works in place and recurses depth-first into non-leaf children; only leaves are tested
	 * against the filter text.
	 */
	private DefaultMutableTreeNode filterNode(DefaultMutableTreeNode node) {
		if (node.getChildCount() > 0) {
			Enumeration enumx = node.children();
			DefaultMutableTreeNode childX = null;
			while (enumx.hasMoreElements()) {
				childX = (DefaultMutableTreeNode)enumx.nextElement();
				if (childX.isLeaf() && !matchText(childX)) {
					// The previous sibling is captured before removal because removing a child
					// makes the current enumeration unreliable.
					DefaultMutableTreeNode previous = childX.getPreviousSibling();
        			childX.removeFromParent();
        			// restart the enumeration and skip ahead past the sibling before the removed node
	        		enumx = node.children();
	        		// The loop stops on the previous sibling, so the next element read by the
	        		// outer loop is the node after the removed one. Example: children a, b, c with
	        		// b removed gives previous a, and the outer loop continues at c. If the first
	        		// child was removed, previous is null and the outer loop restarts from the new
	        		// first child.
	        		while(previous != null && enumx.hasMoreElements()){
	        			childX = (DefaultMutableTreeNode)enumx.nextElement();
	        			if (childX == previous) {
	        				break;
	        			}
	        		}
				}
				else if (!childX.isLeaf()) {
					filterNode(childX);
				}
			}				
		}
		return node;
	}
	
	private boolean matchText(DefaultMutableTreeNode node){
		String nodeText = node.getUserObject().toString();
		return matchText(nodeText);
	}

	/**
	 * Plain String.indexOf, so matching is a case-sensitive substring test: filter text "ord"
	 * matches "orders" but not "Orders".
	 */
	private boolean matchText(String text){
		if (filter == null) return true;
		if (text.indexOf(filter.getFilterText()) >= 0) return true;
		return false;
	}

	/**
	 * Recursive deep copy that keeps the node subclass, so the copy still acts as table, database
	 * or connection nodes. The parent passed to a new TableNode or DatabaseNode is the original
	 * node's parent, not the copy's. Any other node type becomes a plain DefaultMutableTreeNode
	 * sharing the same user object.
	 */
	public DefaultMutableTreeNode copyNode(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode newNode = null;
		if (node instanceof TableNode) {
			newNode = new TableNode(((AbstractNode)node).getUserObject(), 
					((TableNode)node).getDbTreeController(), ((DatabaseNode)((TableNode)node).getParent()));			
		} else if (node instanceof DatabaseNode) {
			newNode = new DatabaseNode((IMyUserObject)node.getUserObject(), 
					((DatabaseNode)node).getDbTreeController(), (ConnectionNode)((DatabaseNode)node).getParent());			
		} else if (node instanceof ConnectionNode) {
			newNode = new ConnectionNode((IMyUserObject)node.getUserObject(), 
					((ConnectionNode)node).getDbTreeController());
		} else {
			newNode = new DefaultMutableTreeNode();
			newNode.setUserObject(node.getUserObject());
		}
		
		Enumeration enumx = node.children();
		while (enumx.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)enumx.nextElement();
			DefaultMutableTreeNode childCopy = copyNode(child);			
			newNode.add(childCopy);					
		}
		return newNode;
	}
	
	public Map<String, ConnectionObject> filter(Map<String, ConnectionObject> dbConnections){
		Map<String, ConnectionObject> filteredDbConnections = new HashMap<String, ConnectionObject>();
		
		for (String connectionName: dbConnections.keySet()) {
			ConnectionObject co = dbConnections.get(connectionName);
			ConnectionObject coF = (ConnectionObject)co.clone();
			List<Database> databases = co.getDatabases();
			// A database is kept if any of its tables match or its own name matches. Example: with
			// filter "ord", database "shop" with tables "orders" and "users" keeps only "orders".
			// A matching database with no matching tables is kept with whatever tables its clone
			// carries.
			for (Database db : databases) {
				Database dbF = (Database)db.clone();
				List<Table> tables =  db.getTables();
				for (Table table : tables){
					if (matchText(table.getName())) {
						dbF.addToTables(table);						
					}
				}
				if ((dbF.getTables().size() > 0) || (matchText(db.getName()))) {
					coF.addToDatabases(dbF);
				}
			}
			// Each connection is put in the result even when none of its databases passed the
			// filter.
			filteredDbConnections.put(connectionName, coF);
	
		}
		return filteredDbConnections;
	}
	
	/**
	 * Unlike filter(Map), this removes non-matching tables and databases from the given objects
	 * themselves and returns the same map.
	 */
	private Map<String, ConnectionObject> filterConnections(Map<String, ConnectionObject> dbConnections){
		for (String connectionName: dbConnections.keySet()) {
			ConnectionObject co = dbConnections.get(connectionName);
			List<Database> databases = co.getDatabases();
			for (Database db : databases) {
				List<Table> tables =  db.getTables();
				for (Table table : tables){
					if (!matchText(table.getName())) {
						db.removeFromTables(table);
					}
				}
				if (!(db.getTables().size() > 0) && !(matchText(db.getName()))) {
					co.removeFromDatabases(db);
				}
			}	
		}
		return dbConnections;
	}
		
	public List<String>  filter(List<String> names) {	
		List<String> newNames = new ArrayList<String>();
		for (String name : names){
			if (matchText(name)) newNames.add(name);
		}
		return newNames;
	}
	
	/**
	 * Returns null instead of the name when there is no match.
	 */
	public String filter(String name){
		if (matchText(name)) {
			return name;
		}
		return null;
	}
}
