package garvoro.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import garvoro.ui.exceptions.GarvoRoException;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.panel.SortableTablePanel;
import garvoro.utils.StringUtil;
import garvoro.utils.UiUtils;

/**
 * Advanced search of the data tab: per column the user writes the rest of a condition as SQL
 * (e.g. "&gt; 5", "like 'a%'", "is null"); the filled ones are joined with "and" into the where
 * condition of the tab's select. The dialog is hidden, not disposed, and reused.
 */
public class AdvancedSearchDialog extends AbstractJDialog {

	private static final long serialVersionUID = 1L;

	private final SortableTablePanel panel;
	private final String tableName;
	private final List<String> colNames;
	private final List<JTextField> fields = new ArrayList<JTextField>();

	public AdvancedSearchDialog(MainJFrame owner, SortableTablePanel panel) {
		super(owner);
		this.panel = panel;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		tableName = panel.getContent().getTableModel().getTableName();
		colNames = panel.getContent().getColNames();
		setTitle(UiUtils.localize("advancedSearchDialog.title") + " " + tableName);
		JPanel rows = new JPanel(new GridLayout(0, 2));
		for (String name : colNames) {
			JTextField field = new JTextField(20);
			fields.add(field);
			rows.add(new JLabel(name));
			rows.add(field);
		}
		JButton search = UiUtils.createButton("advancedSearchDialog.search");
		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		JButton clear = UiUtils.createButton("advancedSearchDialog.clear");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (JTextField field : fields) {
					field.setText("");
				}
				search();
			}
		});
		JButton close = UiUtils.createButton("a.button.cancel");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(search);
		buttons.add(clear);
		buttons.add(close);
		getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(search);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * True when the tab now shows another table or other columns than when the dialog was built.
	 */
	public boolean tableColumnsChanged() {
		return !colNames.equals(panel.getContent().getColNames())
				|| !String.valueOf(tableName).equals(String.valueOf(panel.getContent().getTableModel().getTableName()));
	}

	/**
	 * The where condition built from the filled fields; "" when none is filled.
	 */
	public String getCondition() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			String text = fields.get(i).getText().trim();
			if (!StringUtil.isNullOrEmtpyString(text)) {
				sb.append(sb.length() == 0 ? "" : " and ").append('`').append(colNames.get(i).replace("`", "``")).append("` ").append(text);
			}
		}
		return sb.toString();
	}

	/**
	 * Loads the first page with the condition; a condition the server rejects leaves the previous
	 * condition and page in force.
	 */
	private void search() {
		String condition = panel.getContent().getTableModel().getStatement().getSqlString();
		int from = panel.getFromLimit();
		try {
			panel.setFromLimit(0);
			getParent().logGuiSql(panel.refreshData(panel.getCurrentConnection(), getCondition(), panel.keepColsSettings(), true));
			getParent().setSelectedTabDataPane();
			setVisible(false);
		} catch (GarvoRoException e) {
			panel.getContent().getTableModel().getStatement().setSqlString(condition);
			panel.setFromLimit(from);
			handleException(e);
		}
	}
}
