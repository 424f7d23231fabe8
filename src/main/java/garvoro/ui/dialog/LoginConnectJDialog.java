/*
 * Adds one connection to the stored connection list from a small form and optionally stores its
 * password. The constructor builds the form with server and port prefilled and shows it. Create,
 * which the Enter key also triggers, calls save(), while Cancel only closes. save() reloads the
 * stored list, appends the new entry and writes the whole list back. It then stores the encoded
 * password under a key derived from the new entry and reloads the main tree.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.cmd.sql.ConnectionUtils;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Quick creation of a connection (first start): server, port, login, password and alias. The
 * dialog is modal and shows itself.
 */
public class LoginConnectJDialog extends AbstractJDialog {

    final JTextField server = new JTextField("localhost", 15);
    /**
     * Kept as text; save() stores it trimmed without checking that it is a number.
     */
    final JTextField port = new JTextField("3306", 15);
    final JTextField login = new JTextField(15);
    final JPasswordField password = new JPasswordField(15);
    final JTextField alias = new JTextField(15);

    /**
     * The dialog does not read the flag.
     */
    public LoginConnectJDialog(MainJFrame parent, boolean flag) throws GarvoRoException {
        super(parent);
        setTitle(UiUtils.localize("loginConnectJDialog.title"));
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        form.add(UiUtils.createLabel("connectionsJDialog.server", server));
        form.add(server);
        form.add(UiUtils.createLabel("connectionsJDialog.port", port));
        form.add(port);
        form.add(UiUtils.createLabel("connectionsJDialog.login", login));
        form.add(login);
        form.add(UiUtils.createLabel("connectionsJDialog.password", password));
        form.add(password);
        form.add(UiUtils.createLabel("connectionsJDialog.alias", alias));
        form.add(alias);

        JPanel buttons = new JPanel();
        JButton save = UiUtils.createButton("a.button.create");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        buttons.add(save);
        JButton cancel = UiUtils.createButton("a.button.cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(cancel);
        getRootPane().setDefaultButton(save);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showCentered();
    }

    /**
     * Appends the connection to the configured ones, stores its password (encoded) when one is
     * given, reloads the tree and closes. An empty server or login writes nothing.
     */
    boolean save() {
        // Port, password and alias may be empty; only server and login are required.
        if (StringUtil.isNullOrEmtpyString(server.getText().trim())
                || StringUtil.isNullOrEmtpyString(login.getText().trim())) {
            handleException("Fill server and login.");
            return false;
        }
        try {
            // The list is read again here, so the new entry is appended to what is currently
            // stored.
            List<ConnectionObject> list = ConnectionsJDialog.loadConnections(getParent());
            ConnectionObject co = new ConnectionObject();
            co.setServer(server.getText().trim());
            co.setPort(port.getText().trim());
            co.setLogin(login.getText().trim());
            co.setAlias(alias.getText().trim());
            co.setComment("");
            // The serial number is the count before appending; for example, 3 stored connections
            // give the new one number 3.
            co.setSerialNumber(list.size());
            list.add(co);
            // The list is written before the password, so a failure while storing the password
            // leaves the connection saved without it.
            ConnectionsJDialog.writeConnections(list);
            char[] pwd = password.getPassword();
            if (pwd.length > 0) {
                // The key is derived from the new connection object, so every field must be set on
                // it before this call.
                ConnectionUtils.updatePassword(null, ConnectionUtils.getKeyForPasswordProps(co),
                        CommandFasade.getInstance().encodePsswd(pwd).toCharArray());
            }
            // save() returns true only after the list is written and the tree reloaded; any
            // GarvoRoException keeps the dialog open and returns false.
            getParent().refreshTree();
            dispose();
            return true;
        } catch (GarvoRoException e) {
            handleException(e);
            return false;
        }
    }
}
