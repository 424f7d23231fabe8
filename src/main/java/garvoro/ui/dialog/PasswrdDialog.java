/*
 * Prompts for one password and remembers which button closed the prompt. Each button's listener,
 * made by close(), records its result and then disposes the dialog; closing it any other way
 * leaves the initial CLOSED_OPTION. The caller shows the dialog, then reads getValue() and, after
 * OK, getPassword().
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import garvoro.ui.frame.MainJFrame;
import garvoro.utils.UiUtils;

/**
 * Asks for a connection password. getValue() is YES_OPTION after OK, CANCEL_OPTION after Cancel
 * and CLOSED_OPTION when the dialog was closed otherwise. The caller shows it.
 */
public class PasswrdDialog extends AbstractJDialog {

    private int value = JOptionPane.CLOSED_OPTION;

    private final JPasswordField password = new JPasswordField(20);

    public PasswrdDialog(MainJFrame owner) {
        super(owner);
        setTitle(UiUtils.localize("passwrdDialog.title"));
        JPanel field = new JPanel(new BorderLayout(5, 5));
        field.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        field.add(UiUtils.createLabel("passwrdDialog.password", password), BorderLayout.WEST);
        field.add(password, BorderLayout.CENTER);

        JButton ok = UiUtils.createButton("a.button.ok");
        ok.addActionListener(close(JOptionPane.YES_OPTION));
        JButton cancel = UiUtils.createButton("a.button.cancel");
        cancel.addActionListener(close(JOptionPane.CANCEL_OPTION));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(field, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // OK is the default button, so pressing Enter in the field confirms.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private ActionListener close(final int result) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before dispose, so the result is in place once the dialog is gone.
                value = result;
                dispose();
            }
        };
    }

    public int getValue() {
        return value;
    }

    /**
     * Reads the field's content whichever button closed the dialog, so callers check getValue()
     * first.
     */
    public char[] getPassword() {
        return password.getPassword();
    }
}
