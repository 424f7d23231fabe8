/*
 * A Swing text area where SQL is written, run, searched and completed. The constructor binds
 * Ctrl+Enter to RunSql, adds configurable insert shortcuts, Ctrl+F and F3, an autocomplete key,
 * undo/redo, a right-click menu, a listener that offers suggestions while typing, and a yellow
 * search highlighter. Queries come from the selection or the caret's line, bracketed parameters
 * are prompted for, and the SQL is handed to the parent frame as a task. The Insert submenu reads
 * kbs, which addActionsFromPopup fills. suggestionItemAction relies on suggestionInput from the
 * last popup. The search methods use the caret position as their cursor.
 */
package garvoro.ui.sqlarea;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import garvoro.cmd.is.ACItemType;
import garvoro.cmd.is.ACMenuItem;
import garvoro.cmd.is.ACMockProvider;
import garvoro.cmd.is.ACShowPopupAction;
import garvoro.cmd.is.ACSuggestionInput;
import garvoro.cmd.is.IACItemProvider;
import garvoro.cmd.is.IACTextArea;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dialog.AddSqlmarksDialog;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.action.ActionFactorySqlJTextArea;
import garvoro.ui.sqlarea.action.AppendSlAllCText;
import garvoro.ui.sqlarea.action.NextAction;
import garvoro.ui.sqlarea.action.SQLMarkText;
import garvoro.ui.sqlarea.action.SearchFocusAction;
import garvoro.ui.sqlarea.task.ExecuteConsoleQueryTask;
import garvoro.utils.Msg;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Text area for insert SQL.
 *
 */
public class SqlJTextArea extends JTextArea implements ISqlJTextArea, IACTextArea {

    /**
     * Limit of inserted letter in area to call autocomplete function.
     */
    private static final int MIN_INS = 3;

    /**
     * Source of settings, shortcut properties, the current connection, logging and error
     * reporting; most actions in this class go through it.
     */
    private final MainJFrame parentFrame;

    /**
     * Keyboard shortcuts properties.
     */
    private Properties mnem = null;

    /**
     * Factory of actions added to the key map.
     */
    private final ActionFactorySqlJTextArea actionFactory;

    /**
     * Bound to Ctrl+Enter in the constructor; runs the selection or the caret line.
     */
    private final RunSql aRunSql;

    /**
     * To undoable action.
     */
    private final UndoManager undoMan;

    /**
     * All created keyboard shortcuts. Must be create bofore create popupMenu item.
     */
    private List<KeyStroke> kbs = null;

    /**
     * Area highlighter.
     */
    private Highlighter highlighter = null;

    /**
     * Highlight painter.
     */
    private Highlighter.HighlightPainter painter = null;

    /**
     * Provider of autocomplete suggestions.
     */
    private IACItemProvider acProvider = null;

    /**
     * Suggestion input text.
     */
    private ACSuggestionInput suggestionInput = null;

    /**
     * Autocomplete suggestion jpopup.
     */
    private JPopupMenu popup = null;

    /**
     * Create new console.
     *
     * @param parentFrame
     */
    public SqlJTextArea(MainJFrame parentFrame) {
        // Starts with an empty document, so the undo manager added later begins with no history.
        super("");
        this.parentFrame = parentFrame;
        actionFactory = ActionFactorySqlJTextArea.getInstance();
        // The font size comes from the application settings; resetFontSize later compares the
        // current size against the same setting.
        setFont(new Font(Font.SANS_SERIF, Font.PLAIN, parentFrame.getApplicationSettings().getAreaFontSize()));
        // Must be read before addActionsFromPopup, which looks up each shortcut string in these
        // properties.
        mnem = parentFrame.getKBSProperties();
        // The new keymap has the current keymap as parent, so keys not bound here keep their
        // default editing behaviour.
        Keymap keymap = addKeymap("AreaKeyMap", getKeymap());
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
        aRunSql = new RunSql();
        keymap.addActionForKeyStroke(keyStroke, aRunSql);
        // Fills kbs and binds the insert shortcuts; this must happen before any popup menu is
        // built, because the Insert submenu is generated from kbs.
        addActionsFromPopup(keymap);
        setKeymap(keymap);
        setEditable(true);
        setLineWrap(true);
        // The right-click menu opens on mouse press, at the click point.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                    showPopUpMenu(e.getX(), e.getY());
                }
            }
        });
        // Kept so the popup menu can enable Undo and Redo according to canUndo and canRedo.
        undoMan = addUndoRedo();
        // A character typed at the caret checks the word before it for autocomplete suggestions.
        getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Only single-character inserts at the caret count as typing; pastes and
                // multi-character inserts such as appended text or a replaced suggestion never
                // open the popup.
                if (e.getLength() == 1 && e.getOffset() == getCaretPosition()) {
                    checkActionAndShowPopup(e);
                    // After the suggestion popup is shown, focus is handed back to the area once
                    // pending events are processed, so typing continues in the text.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            requestFocusInWindow();
                        }
                    });
                }
            }

            // Deleting text never triggers suggestions.
            @Override
            public void removeUpdate(DocumentEvent e) {
            }

            // Attribute changes are ignored.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        // A fresh DefaultHighlighter replaces the default one. The search methods clear and add
        // highlights on it, and all of them use the yellow painter.
        highlighter = new DefaultHighlighter();
        painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
        setHighlighter(highlighter);
        createShortcut();
        // Suggestions come from ACMockProvider until setAcProvider installs another provider.
        setAcProvider(new ACMockProvider());
    }

    /**
     * Create new shortcuts in text area.
     */
    private void createShortcut() {
        // This keymap is a child of the one built in the constructor, so Ctrl+Enter and the insert
        // shortcuts still resolve through its parent.
        Keymap keymap = addKeymap("AreaKeyMap", getKeymap());
        KeyStroke strokeproc = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
        // Ctrl+Space opens suggestions on demand; the action receives this area as its
        // IACTextArea.
        keymap.addActionForKeyStroke(strokeproc, new ACShowPopupAction(this, "inteliSense"));
        setKeymap(keymap);
    }

    /**
     * Add to textArea support undo and redo action.
     *
     * @return
     */
    private UndoManager addUndoRedo() {
        // Every edit of the document is recorded here, including appended text, parameter-free
        // inserts and replaced suggestions, so all of them can be undone.
        final UndoManager undo = new UndoManager();
        getDocument().addUndoableEditListener(
                new UndoableEditListener() {
                    @Override
                    public void undoableEditHappened(UndoableEditEvent e) {
                        undo.addEdit(e.getEdit());
                    }
                });

        // Undo and redo check canUndo and canRedo first; an exception that still occurs is
        // ignored, and the text stays unchanged.
        AbstractAction undoAction = new AbstractAction("Undo") {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    if (undo.canUndo()) {
                        undo.undo();
                    }
                } catch (CannotUndoException e) {
                }
            }
        };

        // Registered under the name "Undo" so the popup menu item can call the same action through
        // the action map.
        getActionMap().put("Undo", undoAction);
        getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
        AbstractAction redoAction = new AbstractAction("Redo") {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    if (undo.canRedo()) {
                        undo.redo();
                    }
                } catch (CannotRedoException e) {
                }
            }
        };
        // The popup menu's Redo item looks this action up by its name.
        getActionMap().put("Redo", redoAction);
        getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
        return undo;
    }

    /**
     * Execute SQL statement.
     *
     * @param sql
     * @param connObject
     */
    private void execute(String sql, ConnectionObject connObject) {
        // The query runs as a task that the parent frame adds and starts, using the connection
        // passed in.
        parentFrame.addTaskPanelAndStart(new ExecuteConsoleQueryTask(this, sql, connObject));

    }

    /**
     * Execute query.
     */
    @Override
    public void executeQuery() {
        // The text comes from the selection or the caret line, then bracket parameters are filled.
        // A null result means the user cancelled a prompt, and nothing runs.
        try {
            String sql = getSelectedSqlQuery();
            if (StringUtil.isNullOrEmtpyString(sql)) {
                return;
            }
            sql = fillParamsInSqlQuery(sql);

            if (sql == null) {
                return;
            }
            // The connection is read at the moment of execution, not when the area was built.
            execute(sql, parentFrame.getCurrentConnection());
        } catch (GarvoRoException ex) {
            // Raised by fillParamsInSqlQuery for an unmatched ']' and reported through the frame.
            parentFrame.handleException(ex);
        }

    }

    /**
     * Get query to execute.
     *
     * @return
     */
    private String getSelectedSqlQuery() {
        // With no selection, the whole caret line is selected as a side effect, so the text that
        // will run becomes visibly selected.
        String sql = getSelectedText();
        if (StringUtil.isNullOrEmtpyString(sql)) {
            sql = selectLine(this);
        }
        return sql;
    }

    /**
     * Execute explain plan.
     */
    @Override
    public void explainQuery() {
        // The text is wrapped by SQLStringUtils.getExplainSql and runs on the current connection;
        // no parameter prompts happen on this path.
        String sql = getSelectedSqlQuery();
        if (StringUtil.isNullOrEmtpyString(sql)) {
            return;
        }
        ConnectionObject connObject = parentFrame.getCurrentConnection();
        sql = SQLStringUtils.getExplainSql(sql);
        execute(sql, connObject);
    }

    /**
     * Select line in area base on carete position.
     *
     * @param component
     * @return
     */
    private String selectLine(JTextComponent component) {
        // The root element's children are the lines. For text "a\nbc", caret 0 selects 0..2 and
        // returns "a\n". Caret 3 selects 2..5, which select() clamps to the document length 4, and
        // returns "bc".
        int caretpos = component.getCaretPosition();
        int rowNum = component.getDocument().getDefaultRootElement().getElementIndex(caretpos);
        javax.swing.text.Element line = component.getDocument().getDefaultRootElement().getElement(rowNum);
        int lineStartOffset = line.getStartOffset();
        int lineEndOffset = line.getEndOffset();
        component.setSelectionStart(lineStartOffset);
        component.setSelectionEnd(lineEndOffset);
        // Focus is requested for this area, so the new selection shows.
        if (!hasFocus()) {
            requestFocus();
        }
        return component.getSelectedText();
    }

    /**
     * Show popup menu on x, y position in area.
     *
     * @param x
     * @param y
     */
    private void showPopUpMenu(int x, int y) {
        // Cut and Copy are offered only when some text is selected.
        String s = getSelectedText();
        boolean showCopy = (s != null) && (s.length() > 0);

        Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        // Paste is offered only for text content and only while the area has focus; an empty
        // clipboard has no contents.
        boolean showPaste = trans != null && trans.isDataFlavorSupported(DataFlavor.stringFlavor) && hasFocus();

        // The menu is built anew on each right-click, so every item's enabled state reflects the
        // current text, selection, clipboard and undo history.
        JPopupMenu popMenu = new JPopupMenu();
        JMenuItem undoItem = UiUtils.createMenuItem("Undo", "images/undo.png", undoMan.canUndo());
        undoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getActionMap().get("Undo").actionPerformed(e);
            }
        });

        JMenuItem redoItem = UiUtils.createMenuItem("Redo", "images/redo.png", undoMan.canRedo());
        redoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getActionMap().get("Redo").actionPerformed(e);
            }
        });

        JMenu insMenu = new JMenu("Insert");
        // Each keystroke collected in kbs is resolved to its action through the keymap and its
        // parents. Keystrokes with no bound action are skipped, and each remaining action becomes
        // one Insert entry.
        if (kbs != null) {
            Keymap keymap = getKeymap();
            Action action = null;
            for (int i = 0; i < kbs.size(); i++) {
                action = keymap.getAction(kbs.get(i));
                if (action == null) {
                    continue;
                }
                insMenu.add(new JMenuItem(action));
            }
        }

        // The Insert submenu is usable only while the database tree has a current connection.
        if (parentFrame.getDbTree().getCurrentConnection() != null) {
            insMenu.setEnabled(true);
        } else {
            insMenu.setEnabled(false);
        }

        JMenuItem selectAllItem = UiUtils.createMenuItem("Select all", "images/selectAll.png", true);
        // Select all is disabled on empty text.
        selectAllItem.setEnabled(getText().length() > 0);
        selectAllItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        JMenuItem cutItem = UiUtils.createMenuItem("Cut", "images/cut.png", showCopy);
        cutItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cut();
            }
        });

        JMenuItem copyItem = UiUtils.createMenuItem("Copy", "images/copy.png", showCopy);
        copyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });

        JMenuItem pasteItem = UiUtils.createMenuItem("Paste", "images/paste.png", showPaste);
        pasteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        });

        // Always enabled; opens the SQLMark dialog with the selection or the caret line.
        JMenuItem sqlMarkItem = UiUtils.createMenuItem("SQLMark query", null, true);
        sqlMarkItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSQLMark();
            }
        });

        // Items are shown as undo and redo, SQLMark, Insert, clipboard actions, and Select all,
        // with separators between the groups.
        popMenu.add(undoItem);
        popMenu.add(redoItem);

        popMenu.addSeparator();
        popMenu.add(sqlMarkItem);

        popMenu.addSeparator();
        popMenu.add(insMenu);
        popMenu.addSeparator();
        popMenu.add(cutItem);
        popMenu.add(copyItem);
        popMenu.add(pasteItem);
        popMenu.addSeparator();
        popMenu.add(selectAllItem);
        popMenu.show(this, x, y);
    }

    /**
     * Add actions to key map, and creating menu item in insert submenu.
     *
     * @param keymap
     */
    public void addActionsFromPopup(Keymap keymap) {
        // kbs is rebuilt on each call. The factory methods bind their actions in keymap and may
        // record the keystrokes in kbs. A shortcut property that is absent arrives as null.
        kbs = new ArrayList<KeyStroke>(4);

        actionFactory.addAppendTbNameActionToMap(parentFrame, this, keymap, kbs, "[db].[tb]", (String) mnem.get("insTbNm"));
        actionFactory.addAppendDbNameActionToMap(this, keymap, kbs, "[db]", (String) mnem.get("insDbNm"));
        actionFactory.addAppendSlAllTextActionToMap(this, keymap, kbs, "select * from", (String) mnem.get("insSlAll"));
        String ks = (String) mnem.get("insSlQr");
        actionFactory.addAppendSqlQrText(this, keymap, kbs, "[select query]", ks);
        ks = (String) mnem.get("inSlCl");
        // The select-with-columns action is bound only when its shortcut property is set.
        if (!StringUtil.isNullOrEmtpyString(ks)) {
            AppendSlAllCText a = new AppendSlAllCText(parentFrame,
                    this,
                    "[select query with columns]",
                    ks,
                    null);
            // Вставляет запрос с выбором всех колонок
            KeyStroke k = KeyStroke.getKeyStroke(ks);
            // Recorded in kbs before binding, so this action also appears in the Insert submenu.
            kbs.add(k);
            keymap.addActionForKeyStroke(k, a);
        }

        ks = (String) mnem.get("sqlMark");
        if (!StringUtil.isNullOrEmtpyString(ks)) {
            // The SQLMark shortcut is bound without being added to kbs; the popup menu reaches it
            // through its own SQLMark item instead.
            SQLMarkText a = new SQLMarkText(this,
                    "SQLmark query",
                    ks,
                    null);
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(ks), a);
        }

        // Ctrl+F and F3 are fixed bindings and do not come from the shortcut properties.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke("ctrl F"), new SearchFocusAction(this));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), new NextAction(this));
    }

    /**
     * Unselect highlight text.
     */
    private void unselectText() {
        // select() clamps a negative offset to 0, so both calls leave the caret at offset 0. A
        // search that follows an existing selection therefore starts from the beginning of the
        // text.
        if ((getSelectionEnd() - getSelectionStart()) > 0) {
            // deselect the text
            setSelectionStart(-1);
            setSelectionEnd(-1);
        }
    }

    /**
     * Get next index to hightlight in area.
     *
     * @param query
     * @param from
     * @return
     */
    private int getSearchNextIndex(String query, int from) {
        // Both sides are lower-cased, so matching ignores case. Returns -1 when there is no match
        // at or after from.
        return getText().toLowerCase().indexOf(query.toLowerCase(), from);
    }

    /**
     * Kind of patetic search hack... 'back' is the length of the pattern the caret should be moved backwards. So when
     * the user starts a new search we catch the pattern whose begin index equals the current caret position minus the
     * length of the pattern.
     */
    private int getSearchFromIndex(int back, boolean resetFrom) {
        // With resetFrom, the start moves back by the pattern length. The caret sits at the end of
        // the last highlighted match, so that match is found again while the user refines the same
        // search. For example, caret 10 and a 4-letter query start at 6. A result of 0 or less
        // starts at the beginning of the text.
        int from = getCaretPosition();
        // Without resetFrom the caret is used as is, so next() continues from the end of the
        // previous match.
        if (resetFrom) {
            from -= back;
            if (from > 0) {
                return from;
            } else {
                return 0;
            }
        }
        return from;
    }

    /**
     * The caret moves to the end of the match, and that position is where the next search starts.
     * An out-of-range offset is printed and no highlight is added.
     */
    private void addHighlight(int p0, int p1) {
        try {
            highlighter.addHighlight(p0, p1, painter);
            setCaretPosition(p1);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Search phrase from the caret position and highlight the match.
     *
     * @param query
     */
    @Override
    public void processSearch(String query) {
        // A non-empty selection is dropped first, which moves the caret to 0. At most one match is
        // highlighted. When nothing matches, the old highlight stays and a message is logged. An
        // empty query only clears the highlights. Example: "se" highlighted at 0..2 puts the caret
        // at 2; typing "sel" searches from 2-3, clamped to 0, and finds the same spot.
        unselectText();
        if (!StringUtil.isNullOrEmtpyString(query)) {
            int fromIndex = getSearchFromIndex(query.length(), true);
            // find the a position to start search
            fromIndex = getSearchNextIndex(query, fromIndex);
            if (fromIndex >= 0) {
                // clear previous highlights
                highlighter.removeAllHighlights();
                addHighlight(fromIndex, (fromIndex + query.length()));
            } else {
                String msg = Msg.getMessage("No matches.. ['#']", (query == null) ? "" : query);
                parentFrame.logMessage(msg);
            }
        } else {
            highlighter.removeAllHighlights();
        }
    }

    /**
     * Go to next occurrence of query.
     *
     * @param query
     */
    @Override
    public void next(String query) {
        // Searches from the caret without stepping back, so repeated calls walk through the
        // matches. On a miss the caret returns to 0, so the next call wraps around. For "a a" and
        // query "a" with the caret at 1, the match is 2..3; the next call misses and resets, and
        // the one after finds 0.
        if (!StringUtil.isNullOrEmtpyString(query)) {
            int fromIndex = getSearchFromIndex(query.length(), false);
            fromIndex = getSearchNextIndex(query, fromIndex);
            if (fromIndex >= 0) {
                highlighter.removeAllHighlights();
                addHighlight(fromIndex, (fromIndex + query.length()));
            } else {
                String msg = Msg.getMessage("No more matches.. ['#']", (query == null) ? "" : query);
                parentFrame.logMessage(msg);
                this.setCaretPosition(0);
            }
        } else {
            highlighter.removeAllHighlights();
        }
    }

    /**
     * Select all matches with query.
     *
     * @param query
     */
    @Override
    public void hAll(String query) {
        // Each search resumes after the end of the previous match, so overlapping matches are not
        // counted. "aaa" with "aa" highlights only 0..2. The count comes from the highlighter,
        // which was cleared first, so it equals the number of matches added. The caret ends after
        // the last match.
        highlighter.removeAllHighlights();
        String msg;
        if (!StringUtil.isNullOrEmtpyString(query)) {
            int fromIndex = getSearchNextIndex(query, 0);
            if (fromIndex >= 0) {
                // highlight all occurrences of the pattern
                while (fromIndex >= 0) {
                    // highlight the pattern as it occurs
                    addHighlight(fromIndex, (fromIndex + query.length()));
                    fromIndex = getSearchNextIndex(query, (fromIndex + query.length()));
                }
                int len = (highlighter.getHighlights() != null) ? highlighter.getHighlights().length : 0;
                msg = Msg.getMessage("Found: # ['#']", len, (query == null) ? "" : query);
                parentFrame.logMessage(msg);
            } else {
                msg = Msg.getMessage("No matches.. ['#']", (query == null) ? "" : query);
                parentFrame.logMessage(msg);
            }
        }
    }

    /**
     * Remove all highlights in area.
     */
    @Override
    public void removeHighlights() {
        // Also clears the search field in the parent frame, so the field and the highlights stay
        // in step.
        highlighter.removeAllHighlights();
        parentFrame.clearSearchSqlField();
    }

    @Override
    public String getSelectedText2() {
        // Exposes the selection through the ISqlJTextArea or IACTextArea contract.
        return getSelectedText();
    }

    /**
     * Insert text to current caret position
     *
     * @param s
     */
    @Override
    public void insertToCurrentPosition(String s) {
        // Null or empty text is ignored; otherwise it is inserted at the caret without replacing
        // any selection.
        if (!StringUtil.isNullOrEmtpyString(s)) {
            insert(s, getCaretPosition());
        }
    }

    /**
     * Insert text to end of current text
     *
     * @param s
     */
    @Override
    public void insertToEnd(String s) {
        // appendNewLine clears the highlights and adds a line break first, so the text starts on
        // its own line, even when the area was empty.
        if (!StringUtil.isNullOrEmtpyString(s)) {
            appendNewLine();
            append(s);
        }
    }

    /**
     * Return parent frame fo console.
     *
     * @return
     */
    @Override
    public MainJFrame getParentFrame() {
        return this.parentFrame;
    }

    /**
     * Only the size is compared. On a change the family is kept and the style becomes PLAIN.
     */
    public final void resetFontSize() {
        int size = getFont().getSize();
        int customSize = parentFrame.getApplicationSettings().getAreaFontSize();
        if (size != customSize) {
            setFont(new Font(getFont().getFamily(), Font.PLAIN, customSize));
        }
    }

    /**
     * Fill query parameters.
     *
     * @param sql Query to fill arguments.
     * @return
     * @throws GarvoRoException
     */
    private String fillParamsInSqlQuery(String sql) throws GarvoRoException {
        // Bracket parameters are replaced from left to right by the user's answers. "select * from
        // [tb] where id=[id]" asks for "[tb]", then "[id]"; the answers users and 5 give "select *
        // from users where id=5". A missing ']' or a ']' before the first '[' throws; "a]b[c]"
        // fails because 1 < 3. A cancelled or empty answer returns null, so an empty value can
        // never be substituted.
        String text = String.valueOf(sql);
        StringBuffer returnValue = new StringBuffer();
        int startIdx, endIdx;
        while (text.indexOf('[') != -1) {
            startIdx = text.indexOf('[');
            endIdx = text.indexOf(']');
            if (endIdx == -1 || endIdx < startIdx) {
                throw new GarvoRoException("Parameter syntax error.");
            }
            String toFill = text.substring(startIdx, endIdx + 1);
            String s = JOptionPane.showInputDialog(parentFrame, toFill, "Fill parameter", JOptionPane.QUESTION_MESSAGE);

            if (s == null || "".equals(s)) {
                return null;
            }

            // add parameter
            returnValue.append(text.substring(0, startIdx));
            text = text.substring(endIdx + 1);
            returnValue.append(s);
        }

        // Appends the text left after the last parameter, or the whole query when it had none.
        if (text.length() > 0) {
            returnValue.append(text);
        }

        return returnValue.toString();
    }

    /**
     * Perform action after selecting element from sqlMark query.
     *
     * @param item
     */
    @Override
    public void afterSelectingSqlMarkItem(final String item) {
        // Appends a line break and the item, then selects exactly the appended item. When
        // executeMark is set, executeQuery runs only that selection. Highlights are not cleared
        // here.
        append("\n");
        if (!hasFocus()) {
            requestFocus();
        }
        int start = getText().length();
        append(item);
        int end = getText().length();
        select(start, end);
        if (getParentFrame().getApplicationSettings().executeMark()) {
            executeQuery();
        }
    }

    /**
     * Append new line to JTextArea.
     */
    @Override
    public void appendNewLine() {
        highlighter.removeAllHighlights();
        this.append("\n");
        this.repaint();
        this.revalidate();
    }

    /**
     * Reads the document from offset 0. Autocomplete uses it to get the text before the caret.
     */
    protected String getText(int length) {
        String value = null;
        try {
            // Returns null when length exceeds the document length.
            value = getDocument().getText(0, length);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    protected int getWordStart(String text) {
        return StringUtil.getWorldOrLineStartIndex(text);
    }

    /**
     * Returns the text from start to the end of the given prefix. A negative start or empty text
     * yields null, which means there is no current word.
     */
    protected String getWord(String text, int start) {
        String world = null;
        if (start >= 0) {
            if (!StringUtil.isNullOrEmtpyString(text)) {
                world = text.substring(start);
            }
        }
        return world;
    }

    /**
     * The selection is applied after pending events have been processed, not during the current
     * call.
     */
    protected void selectWord(final int s, final int e) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        setSelectionStart(s);
                        setSelectionEnd(e);
                    }
                });
    }

    protected Point getCurrentPoint(DocumentEvent event) {
        // The magic caret position can be null. The popup then starts from (0,0) before the
        // offsets below are applied. A copy is moved, so the caret keeps its own point.
        Point caretCoords = this.getCaret().getMagicCaretPosition();
        if (caretCoords == null) {
            caretCoords = new Point();
        } else {
            caretCoords = new Point(caretCoords);
        }

        try {
            Rectangle r = modelToView(getCaretPosition());
            if (r != null) {
                // The popup is placed below the caret line. When an event is given, it also moves
                // right by the width of the inserted text plus 2; a typed letter 7 pixels wide
                // shifts it by 9.
                caretCoords.y += r.height;
                FontMetrics fm = getFontMetrics(getFont());
                if (event != null) {
                    int newWidth = fm.stringWidth(event.getDocument().getText(event.getOffset(), event.getLength()));
                    caretCoords.x += newWidth + 2;
                }
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        return caretCoords;
    }

    /**
     * A new popup is built on each call from suggestionInput, which the caller must set first.
     * Each item type forms a group after a separator. With no items, one disabled placeholder is
     * shown. A provider failure is reported through the frame, and no popup opens.
     */
    protected void showPopup(Point p) {
        popup = new JPopupMenu();
        boolean suggestionsExist = false;
        try {
            Map<ACItemType, List<String>> suggestions = getAcProvider().getSuggestionsAsMap(suggestionInput);
            for (ACItemType itemType : suggestions.keySet()) {
                if (popup.getComponentCount() > 0) {
                    popup.addSeparator();
                }
                List<String> items = suggestions.get(itemType);
                for (String item : items) {
                    ACMenuItem menuItem = new ACMenuItem(this, itemType, item);
                    popup.add(menuItem);
                    if (!suggestionsExist) {
                        suggestionsExist = true;
                    }
                }
            }
            if (!suggestionsExist) {
                ACMenuItem menuItem = new ACMenuItem(this, "No default proposals");
                menuItem.setEnabled(false);
                popup.add(menuItem);
            }
            popup.show(this, p.x, p.y);
        } catch (GarvoRoException ex) {
            getParentFrame().handleException("SQLConsole", ex);
        }
    }

    /**
     * Checking action in JTextArea and showing popup if nessesary
     *
     * @param event
     */
    public void checkActionAndShowPopup(DocumentEvent event) {
        // The caret may not yet be past the inserted text, so the event length is added. Caret 10
        // with one typed letter reads text up to offset 11.
        // Position after the inserted text
        int currentDot = getCaretPosition() + event.getLength();
        // The text from the start of the document up to the position after the insert; the current
        // word is taken from its end.
        String text = getText(currentDot);

        /**
         * Start index of the current word.
         */
        int wordStart = getWordStart(text);

        /**
         * Current word in text area
         */
        String world = getWord(text, wordStart);
        if (!StringUtil.isNullOrEmtpyString(world)) {
            // Suggestions appear only once the word reaches MIN_INS characters: typing "sel" opens
            // the popup, "se" does not.
            if (world.length() >= MIN_INS) {
                Point caretCoords = getCurrentPoint(event);
                // Stored so that suggestionItemAction knows which range to replace when an item is
                // chosen.
                suggestionInput = new ACSuggestionInput(text, world, wordStart, currentDot);
                showPopup(caretCoords);
            }
        }
    }

    @Override
    public void suggestionItemAction(String selectedItem) {
        // The word range saved when the popup was built is replaced by the chosen item. The
        // replacement goes through the document, so it can be undone.
        replaceRange(selectedItem, suggestionInput.getWorldStartIndex(), suggestionInput.getWorldEndIndex());
    }

    @Override
    public void showSuggestionsAsPopup() {
        // Unlike typing, this path has no minimum word length, so the popup can open for a short
        // or empty word. Without an event, the popup is not shifted right.
        int currentDot = getCaretPosition();
        String text = getText(currentDot);
        int wordStart = getWordStart(text);
        String world = getWord(text, wordStart);
        suggestionInput = new ACSuggestionInput(text, world, wordStart, currentDot);
        showPopup(getCurrentPoint(null));
    }

    public IACItemProvider getAcProvider() {
        return acProvider;
    }

    /**
     * Replaces the mock provider installed by the constructor; the next popup uses the new
     * provider.
     */
    public void setAcProvider(IACItemProvider acProvider) {
        this.acProvider = acProvider;
    }

    /**
     * With no selection, the caret line is selected first and passed to the dialog.
     */
    public void showSQLMark() {
        AddSqlmarksDialog dialog = new AddSqlmarksDialog(getParentFrame(), getSelectedSqlQuery());
        dialog.setVisible(true);
    }

    /**
     * Runs the selected SQL or the current line.
     */
    public class RunSql extends TextAction {

        public RunSql() {
            super("runsql");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The target is the event's source text component, or the focused one; with none,
            // nothing happens.
            JTextComponent component = getTextComponent(e);
            if (component == null) {
                return;
            }

            Document doc = component.getDocument();
            int s = component.getSelectionStart();
            int eSel = component.getSelectionEnd();
            final String sqlString;
            try {

                // An empty selection runs the caret line, as executeQuery does.
                if ((eSel - s) == 0) {
                    sqlString = selectLine(component);
                } else {
                    // A selection is widened to whole words. In "select * from t", a selection of
                    // "lect * fr" (2..11) grows to 0..13 and runs "select * from". When the
                    // selection ends with a line break, the end is measured from the offset before
                    // it.
                    s = Utilities.getWordStart(component, s);
                    String lastChar = doc.getText(eSel - 1, 1);
                    if ("\n".equals(lastChar)) {
                        eSel = Utilities.getWordEnd(component, eSel - 1);
                    } else {
                        eSel = Utilities.getWordEnd(component, eSel);
                    }
                    sqlString = doc.getText(s, eSel - s);
                }
                if (StringUtil.isNullOrEmtpyString(sqlString)) {
                    return;
                }
                // Execution is deferred to the event thread. The connection is read there, and a
                // missing connection is reported instead of run. Bracket parameters are asked for
                // first, and a cancelled prompt runs nothing.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (parentFrame.getCurrentConnection() == null) {
                            parentFrame.handleException("Connection does not exists.");
                            return;
                        }
                        try {
                            String sql = fillParamsInSqlQuery(sqlString);
                            if (sql != null) {
                                execute(sql, parentFrame.getCurrentConnection());
                            }
                        } catch (GarvoRoException ex) {
                            parentFrame.handleException(ex);
                        }
                    }
                });
            } catch (BadLocationException ex) {
                // A bad offset while reading the selection is reported as text, and nothing runs.
                parentFrame.handleException(ex.toString());
            }
        }
    }

}
