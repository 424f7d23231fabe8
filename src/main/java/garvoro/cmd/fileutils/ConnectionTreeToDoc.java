/*
 * Turns a list of connection definitions into an XML DOM under a CONNECTIONS root. TreeToDoc.parse
 * creates the document, takes the root tag from getRootName and calls addElements, which writes
 * one ITEM per connection and one ATRIBUTE child per extra key/value pair.
 */
package garvoro.cmd.fileutils;

import java.util.List;

import garvoro.cmd.sql.ConnectionAttribute;
import garvoro.cmd.sql.ConnectionObject;

import org.w3c.dom.Element;

class ConnectionTreeToDoc extends TreeToDoc {

   
    protected ConnectionTreeToDoc(final List<ConnectionObject> tree) {
        super(tree);        
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<ConnectionObject> getTree() {
        // The stored tree is the list given to the constructor, so this unchecked cast holds for
        // this class.
        return (List<ConnectionObject>)super.getTree();
    }

    @Override
    protected String getRootName() {
        return "CONNECTIONS";    
    }

    @Override
    protected void addElements(Element elem, Object tree0) {
        // Reads the list through getTree rather than tree0, turning each connection into one ITEM
        // in list order.
        for (int i = 0; i < getTree().size(); i++) {
            Element item = this.getDocument().createElement("ITEM");
            ConnectionObject co = getTree().get(i);
            item.setAttribute("alias", co.getAlias());
            item.setAttribute("server", co.getServer());
            item.setAttribute("port", co.getPort());
            item.setAttribute("login", co.getLogin());
            item.setAttribute("comment", co.getComment());
            // A null or empty attribute list yields an ITEM with no children.
            if (co.getAttributes() != null && co.getAttributes().size() != 0) {
                Element itemAttributes = this.getDocument().createElement("ATRIBUTE");
                for (ConnectionAttribute ca:co.getAttributes()) {
                    itemAttributes.setAttribute("propertyName", ca.getAttrKey());
                    itemAttributes.setAttribute("propertyValue", ca.getAttrValue());
                    item.appendChild(itemAttributes);
                    // A fresh element is needed after each append, because appending the same node
                    // again only moves it and would leave one ATRIBUTE holding the last pair.
                    itemAttributes = this.getDocument().createElement("ATRIBUTE");
                }
            }
            elem.appendChild(item);
        }
        
        
    }
}
