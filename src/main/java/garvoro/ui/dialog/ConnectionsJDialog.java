/*
 * Modal editor for the connection list. The constructor puts a clone of each tree connection into
 * the list and remembers each clone's original by identity. The form edits only the selected
 * clone, and changing the selection writes the form back through applyForm. Typed passwords are
 * held apart in a map. Save numbers the clones by list position and writes them to the connections
 * file. It then moves or clears stored passwords by key and asks the main window to refresh the
 * tree.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.fileutils.FileConst;
import garvoro.cmd.fileutils.FileUtils;
import garvoro.cmd.sql.ConnectionAttribute;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.Msg;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Manages the configured connections: add, edit (alias, server, port, login, comment, attributes,
 * password) and delete. Edits are made on copies; Save writes configs/connections.xml and the
 * stored passwords, then reloads the tree. The dialog is modal and shows itself.
 */
public class ConnectionsJDialog extends AbstractJDialog {

    /**
     * The list entries are clones, not the tree's own objects. Their list order becomes the serial
     * order on save.
     */
    final DefaultListModel<ConnectionObject> items = new DefaultListModel<ConnectionObject>();
    final JList<ConnectionObject> list = new JList<ConnectionObject>(items);
    final JTextField alias = new JTextField(15);
    final JTextField server = new JTextField(15);
    final JTextField port = new JTextField(15);
    final JTextField login = new JTextField(15);
    final JTextField comment = new JTextField(15);
    final JPasswordField password = new JPasswordField(15);
    /**
     * The table has two columns, key and value. Rows whose key is blank are dropped when the form
     * is applied.
     */
    final DefaultTableModel attrs = new DefaultTableModel(new Object[] {
            UiUtils.localize("connectionsJDialog.attrKey"), UiUtils.localize("connectionsJDialog.attrValue") }, 0);
    private final JTable attrTable = new JTable(attrs);

    /** copy shown in the list to the connection it was made from (absent for new ones) */
    private final Map<ConnectionObject, ConnectionObject> originals = new IdentityHashMap<ConnectionObject, ConnectionObject>();
    /** copy to the password typed for it */
    private final Map<ConnectionObject, char[]> typed = new IdentityHashMap<ConnectionObject, char[]>();
    /**
     * This holds originals of deleted clones, whose stored passwords save clears. New entries have
     * no original, so they never land here.
     */
    private final List<ConnectionObject> deleted = new ArrayList<ConnectionObject>();
    /** the copy whose values the form shows */
    private ConnectionObject current = null;

    public ConnectionsJDialog(MainJFrame parent) throws GarvoRoException {
        super(parent);
        setTitle(UiUtils.localize("connectionsJDialog.title"));
        for (ConnectionObject co : loadConnections(parent)) {
            // The identity map finds the original from this exact clone, even when two entries
            // compare equal.
            ConnectionObject copy = (ConnectionObject) co.clone();
            originals.put(copy, co);
            items.addElement(copy);
        }

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change is handled, so select runs once per
                // change.
                if (!e.getValueIsAdjusting()) {
                    select(list.getSelectedValue());
                }
            }
        });
        JScrollPane listPane = new JScrollPane(list);
        listPane.setPreferredSize(new Dimension(180, 250));

        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(UiUtils.createLabel("connectionsJDialog.alias", alias));
        form.add(alias);
        form.add(UiUtils.createLabel("connectionsJDialog.server", server));
        form.add(server);
        form.add(UiUtils.createLabel("connectionsJDialog.port", port));
        form.add(port);
        form.add(UiUtils.createLabel("connectionsJDialog.login", login));
        form.add(login);
        form.add(UiUtils.createLabel("connectionsJDialog.comment", comment));
        form.add(comment);
        form.add(UiUtils.createLabel("connectionsJDialog.password", password));
        form.add(password);
        JPanel attrButtons = new JPanel();
        attrButtons.add(button("connectionsJDialog.addAttr", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attrs.addRow(new Object[] { "", "" });
            }
        }));
        attrButtons.add(button("connectionsJDialog.removeAttr", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any open cell editor is committed first, so the selected row index and its
                // values are current.
                stopEditing();
                if (attrTable.getSelectedRow() >= 0) {
                    attrs.removeRow(attrTable.getSelectedRow());
                }
            }
        }));
        JScrollPane attrPane = new JScrollPane(attrTable);
        attrPane.setPreferredSize(new Dimension(300, 100));
        JPanel edit = new JPanel(new BorderLayout(5, 5));
        edit.add(form, BorderLayout.NORTH);
        edit.add(attrPane, BorderLayout.CENTER);
        edit.add(attrButtons, BorderLayout.SOUTH);
        // The form stays disabled until an entry is selected; select enables it for a non-null
        // choice.
        setFormEnabled(false);

        JPanel buttons = new JPanel();
        buttons.add(button("connectionsJDialog.new", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addConnection();
            }
        }));
        buttons.add(button("connectionsJDialog.delete", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        }));
        buttons.add(button("a.button.edit", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        }));
        buttons.add(button("a.button.cancel", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));

        JPanel main = new JPanel(new BorderLayout(10, 10));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        main.add(listPane, BorderLayout.WEST);
        main.add(edit, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Selecting the first entry fires the listener, which fills the form before the dialog
        // opens.
        if (!items.isEmpty()) {
            list.setSelectedIndex(0);
        }
        // Because the dialog is modal, the constructor blocks here until the dialog is closed.
        showCentered();
    }

    /**
     * The configured connections of the tree, in their serial order.
     */
    static List<ConnectionObject> loadConnections(MainJFrame frame) {
        List<ConnectionObject> result = new ArrayList<ConnectionObject>();
        // The map values are copied into a list and sorted with ConnectionObject's own compareTo,
        // so the map's iteration order does not matter.
        for (ConnectionObject co : frame.getTreePanel().getTreeModel().getConnections().values()) {
            result.add(co);
        }
        Collections.sort(result);
        return result;
    }

    static void writeConnections(List<ConnectionObject> connections) throws GarvoRoException {
        FileUtils.updateChangesToXmlConnections(connections, FileConst.CONNECTIONS_XML);
    }

    private void stopEditing() {
        if (attrTable.isEditing()) {
            // This commits a cell still being edited, so its text reaches the table model before
            // the model is read.
            attrTable.getCellEditor().stopCellEditing();
        }
    }

    private void setFormEnabled(boolean enabled) {
        for (JTextField f : new JTextField[] { alias, server, port, login, comment, password }) {
            f.setEnabled(enabled);
        }
        attrTable.setEnabled(enabled);
    }

    /**
     * Keeps the form's values in the copy shown so far, then shows the given one.
     */
    void select(ConnectionObject co) {
        // Re-selecting the copy already shown keeps the form as typed. A null argument always
        // passes this check, so select(null) still applies and then clears the form.
        if (co != null && co == current) {
            return;
        }
        // This must run before current changes, because applyForm writes into current.
        applyForm();
        current = co;
        setFormEnabled(co != null);
        alias.setText(co == null ? "" : co.getAlias());
        server.setText(co == null ? "" : co.getServer());
        port.setText(co == null ? "" : co.getPort());
        login.setText(co == null ? "" : co.getLogin());
        comment.setText(co == null ? "" : co.getComment());
        // The password field always starts empty. A password typed earlier stays only in the typed
        // map.
        password.setText("");
        // Rows are rebuilt from the copy's attributes, so a blank-key row dropped by applyForm
        // does not come back.
        attrs.setRowCount(0);
        if (co != null) {
            for (ConnectionAttribute a : co.getAttributes()) {
                attrs.addRow(new Object[] { a.getAttrKey(), a.getAttrValue() });
            }
        }
    }

    private void applyForm() {
        if (current == null) {
            return;
        }
        stopEditing();
        current.setAlias(alias.getText().trim());
        current.setServer(server.getText().trim());
        current.setPort(port.getText().trim());
        current.setLogin(login.getText().trim());
        // The comment is the only value stored untrimmed.
        current.setComment(comment.getText());
        // A new list: the copy shares its attribute list with the connection it was made from.
        List<ConnectionAttribute> attributes = new ArrayList<ConnectionAttribute>();
        for (int i = 0; i < attrs.getRowCount(); i++) {
            // For example, the rows (" ssl ", " true ") and ("", "x") yield one attribute,
            // ssl=true.
            String key = String.valueOf(attrs.getValueAt(i, 0)).trim();
            if (!StringUtil.isNullOrEmtpyString(key)) {
                attributes.add(new ConnectionAttribute(key, String.valueOf(attrs.getValueAt(i, 1)).trim()));
            }
        }
        current.setAttributes(attributes);
        // An empty password field means no change, so an earlier entry in typed, if any, is kept.
        if (password.getPassword().length > 0) {
            // getPassword returns a new array on each call, so the stored array is separate from
            // the field.
            typed.put(current, password.getPassword());
        }
        // Repainting lets the list redraw entries whose values just changed.
        list.repaint();
    }

    void addConnection() {
        ConnectionObject co = new ConnectionObject();
        co.setAlias("");
        // Server and login start empty and must be filled in before save accepts the list.
        co.setServer("");
        co.setPort("3306");
        co.setLogin("");
        co.setComment("");
        items.addElement(co);
        // By index: a new entry equals another new one.
        list.setSelectedIndex(items.size() - 1);
        list.ensureIndexIsVisible(items.size() - 1);
    }

    void deleteSelected() {
        ConnectionObject co = list.getSelectedValue();
        if (co != null) {
            // Its form values are dropped with it.
            current = null;
            items.remove(list.getSelectedIndex());
            // This leaves the form empty and disabled.
            select(null);
            // A new entry has no original and so has no stored password to clear.
            if (originals.get(co) != null) {
                deleted.add(originals.get(co));
            }
        }
    }

    /**
     * Writes all connections and their passwords (a renamed connection keeps its stored one),
     * reloads the tree and closes. A connection with an empty server or login, or with the name
     * (alias) of another, writes nothing.
     */
    boolean save() {
        // The form is first written into the current copy, so text not yet applied is included.
        // The return value tells whether the list was written and the dialog closed.
        applyForm();
        List<ConnectionObject> result = new ArrayList<ConnectionObject>();
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < items.size(); i++) {
            ConnectionObject co = items.get(i);
            // The first failing entry is selected and its message shown in a message box, and
            // nothing is written.
            if (StringUtil.isNullOrEmtpyString(co.getServer()) || StringUtil.isNullOrEmtpyString(co.getLogin())) {
                list.setSelectedIndex(i);
                handleException("Fill server and login.");
                return false;
            }
            // The tree keeps connections by name, so one of two with the same name would be lost.
            if (!names.add(co.getCurrentName())) {
                list.setSelectedIndex(i);
                handleException(Msg.getMessage("The alias '#' is used twice.", co.getCurrentName()));
                return false;
            }
            // Serial numbers are the list positions 0, 1, 2 and so on.
            co.setSerialNumber(i);
            result.add(co);
        }
        try {
            // The file is written before any password call, so if writing fails no password is
            // changed.
            writeConnections(result);
            for (ConnectionObject old : deleted) {
                ConnectionUtils.updatePassword(ConnectionUtils.getKeyForPasswordProps(old), null, null);
            }
            for (ConnectionObject co : result) {
                ConnectionObject old = originals.get(co);
                // The old key comes from the original and the new key from the edited copy. A new
                // entry has no old key.
                String oldKey = old == null ? null : ConnectionUtils.getKeyForPasswordProps(old);
                String newKey = ConnectionUtils.getKeyForPasswordProps(co);
                // With a typed password, its encodePsswd result goes to updatePassword with both
                // keys. Without one, updatePassword runs only when the key changed, passing the
                // original's password. An unchanged key with no typed password needs no call.
                if (typed.containsKey(co)) {
                    ConnectionUtils.updatePassword(oldKey, newKey,
                            CommandFasade.getInstance().encodePsswd(typed.get(co)).toCharArray());
                } else if (old != null && !newKey.equals(oldKey)) {
                    ConnectionUtils.updatePassword(oldKey, newKey, old.getPassword());
                }
            }
            // This is reached only when every write above has succeeded.
            getParent().refreshTree();
            dispose();
            return true;
        } catch (GarvoRoException e) {
            handleException(e);
            return false;
        }
    }
}
