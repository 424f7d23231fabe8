package garvoro.cmd.fileutils;

import javax.xml.parsers.ParserConfigurationException;

import garvoro.cmd.CommandFasade;
import garvoro.ui.exceptions.GarvoRoException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Tree to Dom parser.
 *
 */
abstract class TreeToDoc {

    private Object tree = null;
    private Document doc = null;

    /**
     * Setupt tree to dom-parser.
     * 
     * @param tree0 treeobject
     */
    protected TreeToDoc(final Object tree0) {
        // The tree is held as given and read only when parse() runs.
        this.tree = tree0;
    }

    /**
     * Parse.
     * 
     * @throws GarvoRoException on error
     */
    public void parse() throws GarvoRoException {
        try {
            // Every call builds a new document and replaces the previous one.
            doc = CommandFasade.getInstance().createDocument();
            Element root = doc.createElement(getRootName());
            // Subclasses receive getTree(), so an override of getTree decides what is written.
            addElements(root, getTree());
            // The root is attached only after all children are added.
            doc.appendChild(root);
        } catch (ParserConfigurationException e) {
            throw new GarvoRoException(e.toString());
        }
    }

    /**
     * Get root.
     * 
     * @return string
     */
    protected abstract String getRootName();

    /**
     * Get tree.
     * 
     * @return object
     */
    protected Object getTree() {
        return this.tree;
    }

    /**
     * Build description-tree.
     * 
     * @param elem root element
     * @param tree0 treeobject
     */
    protected abstract void addElements(Element elem, Object tree0);

    /**
     * Get document.
     * 
     * @return dom
     */
    public Document getDocument() {
        // Null until parse() has completed.
        return this.doc;
    }

}
