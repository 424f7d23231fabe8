/*
 * Modal dialog that lists the data table's columns as check boxes, each preset from its column's
 * visibility. OK copies each box's state back to its column by index, then calls columnsChanged on
 * the table model. Cancel closes without changing anything.
 */
package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import garvoro.cmd.sql.dom.Column;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.table.TableDataTable;
import garvoro.utils.UiUtils;

/**
 * Chooses the shown columns of the data tab: one check box per column.
 */
public class ColSetJDialog extends AbstractJDialog {

	private static final long serialVersionUID = 1L;

	public ColSetJDialog(MainJFrame owner, final TableDataTable table) {
		super(owner);
		setTitle(UiUtils.localize("colSetJDialog.title"));
		final List<Column> columns = table.getTableModel().getColumns();
		// This list runs parallel to columns: box i belongs to column i, which the OK listener
		// relies on.
		final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		JPanel list = new JPanel(new GridLayout(0, 1));
		for (Column column : columns) {
			JCheckBox box = new JCheckBox(column.getName(), column.isVisible());
			boxes.add(box);
			list.add(box);
		}
		JButton ok = UiUtils.createButton("a.button.ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < columns.size(); i++) {
					columns.get(i).setVisible(boxes.get(i).isSelected());
				}
				// This is called once, after all the flags are set, rather than once per column.
				table.getTableModel().columnsChanged();
				dispose();
			}
		});
		JButton cancel = UiUtils.createButton("a.button.cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The dialog is built and placed here but not shown; the caller makes it visible.
		pack();
		setLocationRelativeTo(owner);
	}
}
