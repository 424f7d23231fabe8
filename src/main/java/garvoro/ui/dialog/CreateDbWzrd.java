/*
 * Collects a database name and an optional character set, runs a create database statement on the
 * named connection and refreshes that connection's node in the tree so the new database shows. The
 * constructor fills the character set list from the server, lays out the form and shows the dialog
 * at once. create() is called from the Create button or the Enter key, since Create is the default
 * button. The dialog closes only after the statement succeeds; a failure keeps it open with the
 * error reported.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.cmd.sql.DbTreeController;
import garvoro.cmd.sql.SQLCommand;
import garvoro.cmd.utils.CollectionUtils;
import garvoro.cmd.utils.SQLUtils;
import garvoro.ui.dbtree.node.ConnectionNode;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Wizard creating a database (name and character set) on a connection; the connection's branch
 * of the tree is refreshed with the new database selected. Non-modal, shows itself.
 */
public class CreateDbWzrd extends AbstractJDialog {

    /**
     * The connection is looked up through the controller by this name at each use, both when
     * listing character sets and when creating, rather than held as an object.
     */
    private final String connName;
    private final DbTreeController ctrl;
    final JTextField name = new JTextField(20);
    final JComboBox<String> charset = new JComboBox<String>();

    public CreateDbWzrd(MainJFrame parent, String connName, DbTreeController ctrl) {
        super(parent);
        this.connName = connName;
        this.ctrl = ctrl;
        setModal(false);
        setTitle(UiUtils.localize("createDbWzrd.title"));
        // The blank first entry is the initial selection and means no character set clause,
        // leaving the choice to the server.
        charset.addItem("");
        try {
            // The server's names of its character sets (column Charset).
            for (String cs : charsets(ctrl.getConnectionObj(connName))) {
                charset.addItem(cs);
            }
        } catch (GarvoRoException e) {
            // A failed listing is reported, but the dialog still opens and offers only the blank
            // entry.
            handleException(e);
        }

        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        form.add(UiUtils.createLabel("createDbWzrd.name", name));
        form.add(name);
        form.add(UiUtils.createLabel("createDbWzrd.charset", charset));
        form.add(charset);

        JPanel buttons = new JPanel();
        JButton create = UiUtils.createButton("a.button.create");
        create.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                create();
            }
        });
        buttons.add(create);
        JButton cancel = UiUtils.createButton("a.button.cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(cancel);
        getRootPane().setDefaultButton(create);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showCentered();
    }

    static java.util.List<String> charsets(ConnectionObject conn) throws GarvoRoException {
        return CollectionUtils.getResultAsStringList(new SQLCommand("show character set", conn).execute1().getRows());
    }

    /**
     * The constructor has already shown the dialog by the time a caller can reach this method.
     */
    public void grabFocusForDbName() {
        name.requestFocusInWindow();
    }

    /**
     * Runs create database, logs it, refreshes the connection's branch and closes.
     */
    void create() {
        // The name is trimmed before the empty check, so a name of blanks alone counts as missing.
        String db = name.getText().trim();
        if (StringUtil.isNullOrEmtpyString(db)) {
            handleException("Fill database name.");
            return;
        }
        try {
            ConnectionObject conn = ctrl.getConnectionObj(connName);
            String cs = (String) charset.getSelectedItem();
            // With the name shop and utf8 chosen, the statement is create database, the quoted
            // shop, then character set utf8; a blank choice drops the suffix. The executed text is
            // then passed to the frame's SQL log.
            getParent().logGuiSql(SQLUtils.exeCrtSql(conn, "create database " + SQLStringUtils.quote(db)
                    + (StringUtil.isNullOrEmtpyString(cs) ? "" : " character set " + cs)));
            // Every child of the tree root is cast to a connection node; each one whose current
            // name matches is refreshed and given the new database name.
            Enumeration<?> nodes = ctrl.getTree().getModel().getRoot().children();
            while (nodes.hasMoreElements()) {
                ConnectionNode node = (ConnectionNode) nodes.nextElement();
                if (node.getUserObject().getCurrentName().equals(connName)) {
                    ctrl.refresh(node, db);
                }
            }
            // Reached only when execution and refresh threw nothing.
            dispose();
        } catch (GarvoRoException e) {
            handleException(e);
        }
    }
}
