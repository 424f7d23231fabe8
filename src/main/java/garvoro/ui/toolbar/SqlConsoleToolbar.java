/*
 * Console toolbar that forwards each button to the SQL text area of the given console panel. The
 * search field drives live search: every insertion or removal in its text calls processSearch with
 * the whole current text. Pressing Enter in the field and the next button share one listener, so
 * both jump to the next match.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvoro.ui.sqlarea.SqlConsolePanel;
import garvoro.ui.sqlarea.SqlJTextArea;
import garvoro.utils.UiUtils;
import garvoro.utils.Util;

/**
 * Toolbar of the SQL console: run, explain and the search field with next, highlight all and clear.
 */
public class SqlConsoleToolbar extends JToolBar {

    private final SqlJTextArea area;
    private final JTextField searchField = new JTextField(15);

    public SqlConsoleToolbar(SqlConsolePanel panel) {
        // The text area is taken once here, so the toolbar keeps working on this same area for its
        // whole life.
        this.area = panel.getSqlTextArea();
        setFloatable(false);
        addButton("sqlConsoleToolbar.run", "images/run.png", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.executeQuery();
            }
        });
        addButton("sqlConsoleToolbar.explain", "images/explain.png", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.explainQuery();
            }
        });
        addSeparator();
        // The label is tied to the field with setLabelFor, so the label's mnemonic, if the bundle
        // text gives one, focuses the search field.
        add(UiUtils.createLabel("sqlConsoleToolbar.search", searchField));
        // Capping the maximum size at the preferred size stops the toolbar layout from stretching
        // the field across the free width.
        searchField.setMaximumSize(searchField.getPreferredSize());
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                area.processSearch(getSearchText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                area.processSearch(getSearchText());
            }

            // Left empty because a plain text field reports attribute changes here, not text
            // edits.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        ActionListener next = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.next(getSearchText());
            }
        };
        searchField.addActionListener(next);
        add(searchField);
        addButton("sqlConsoleToolbar.next", "images/next.png", next);
        addButton("sqlConsoleToolbar.hAll", "images/hAll.png", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.hAll(getSearchText());
            }
        });
        addButton("sqlConsoleToolbar.clear", "images/clear.png", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                area.removeHighlights();
            }
        });
    }

    private void addButton(String key, String icon, ActionListener l) {
        // The icons are placeholders, so the buttons show their names too.
        JButton b = new JButton(UiUtils.localize(key), Util.createIcon(icon));
        b.addActionListener(l);
        add(b);
    }

    public String getSearchText() {
        return searchField.getText();
    }

    public void requestSearchFieldFocus() {
        searchField.requestFocusInWindow();
        // The whole text is selected so that the next typed characters replace the previous
        // search.
        searchField.selectAll();
    }

    public void clearSearchField() {
        // Emptying non-empty text fires removeUpdate, which runs processSearch with "".
        searchField.setText("");
    }
}
