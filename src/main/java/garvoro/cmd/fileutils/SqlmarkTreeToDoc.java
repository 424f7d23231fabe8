/*
 * Writes a Swing tree into an XML DOM under a SQLMARKS root, keeping its nesting. Nodes that allow
 * children become FOLDER elements, and the others become ITEM elements carrying a SQLmarkObject's
 * name, value and description.
 */
package garvoro.cmd.fileutils;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.sql.SQLmarkObject;

import org.w3c.dom.Element;

/**
 * 
 * Tree to dom parser.
 *
 */
class SqlmarkTreeToDoc extends TreeToDoc {

    /**
     * Setup tree-to-doc parser.
     * 
     * @param tree0 tree0
     */
    protected SqlmarkTreeToDoc(final DefaultMutableTreeNode tree0) {
        super(tree0);        
    }

    @Override
    protected String getRootName() {
        return "SQLMARKS";
    }

    @Override
    protected void addElements(final Element elem, final Object tree0) {
        // parse passes the root node here, and the root itself gets no element, so only its
        // children are written, in tree order.
        Enumeration<?> enumeration = ((DefaultMutableTreeNode)tree0).children();
        while (enumeration.hasMoreElements()) {                    
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)enumeration.nextElement();
            // getAllowsChildren, not the child count, decides folder or leaf, so an empty folder
            // still becomes a FOLDER. A folder's user object must be a String and a leaf's must be
            // a SQLmarkObject, or the casts fail.
            if (child.getAllowsChildren()) {
                Element subFolder = this.getDocument().createElement("FOLDER");
                subFolder.setAttribute("id", (String)child.getUserObject());
                elem.appendChild(subFolder);
                // Recursion writes the folder's children under subFolder, so a root holding folder
                // A with leaf q1 gives SQLMARKS, then FOLDER id=A, then ITEM id=q1.
                this.addElements(subFolder, child);
            } else {
                Element item = this.getDocument().createElement("ITEM");
                SQLmarkObject sm = (SQLmarkObject)child.getUserObject();
                item.setAttribute("id", sm.getName());
                item.setAttribute("val", sm.getValue()); 
                item.setAttribute("desc", sm.getDesc());
                elem.appendChild(item);
            }
        }
        
    }

    @Override
    protected DefaultMutableTreeNode getTree() {
        return (DefaultMutableTreeNode)super.getTree();
    } 

}
