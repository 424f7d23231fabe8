/*
 * Data-tab toolbar whose navigation, row-editing, search and column buttons each call one method
 * of the given panel. The limit check box, the two limit fields and the encoding box are state the
 * panel reads back through the getters. The encoding box reloads the panel when the user picks an
 * item, but not when refreshEncoding sets it from code.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import garvoro.ui.panel.SortableTablePanel;
import garvoro.utils.UiUtils;

/**
 * Toolbar of the data tab: paging, row editing, search, columns, the limit (on/off, from, how
 * many) and the encoding of text cells ("_" = default).
 */
public class SortableTablePanelToolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private final JCheckBox limit = new JCheckBox(UiUtils.localize("sortableTablePanelToolbar.limit"), true);
	/**
	 * Paging starts at row 0 until the panel sets another offset.
	 */
	private final JTextField from = new JTextField("0", 5);
	private final JTextField howMany = new JTextField(5);
	private final JComboBox<String> encoding = new JComboBox<String>(new String[] { "_", "utf8", "latin1", "latin2", "cp1250", "cp1251", "ascii" });
	/**
	 * While true, the encoding box's action listener does not refresh the panel, so selecting from
	 * code does not reload the data.
	 */
	private boolean settingEncoding = false;

	public SortableTablePanelToolbar(final SortableTablePanel panel) {
		setFloatable(false);
		addButton("first", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.first();
			}
		});
		addButton("previous", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.previous();
			}
		});
		addButton("next", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.next();
			}
		});
		addButton("last", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.last();
			}
		});
		addButton("refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.refresh();
			}
		});
		addSeparator();
		addButton("insert", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.insert();
			}
		});
		addButton("update", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.update();
			}
		});
		addButton("delete", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.delete();
			}
		});
		addButton("commit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.commit();
			}
		});
		addButton("rollback", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.rollback();
			}
		});
		addSeparator();
		addButton("search", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.advancedSearch();
			}
		});
		addButton("columns", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.setVisibleColumns();
			}
		});
		addSeparator();
		// The page size comes from the application settings at construction; later changes to the
		// settings do not reach this field.
		howMany.setText(String.valueOf(panel.getParentFrame().getApplicationSettings().getDefaultLimit()));
		add(limit);
		add(from);
		add(howMany);
		// JComboBox fires this listener when the selection is set from code as well, so the
		// settingEncoding guard is what tells a user choice from a programmatic one.
		encoding.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!settingEncoding) {
					panel.refresh();
				}
			}
		});
		add(encoding);
	}

	private void addButton(String key, ActionListener action) {
		JButton b = UiUtils.createButton("sortableTablePanelToolbar." + key);
		b.addActionListener(action);
		add(b);
	}

	public boolean useLimit() {
		return limit.isSelected();
	}

	public int getFromLimit() {
		// The text is trimmed first, so " 20 " gives 20; empty or non-numeric text throws
		// NumberFormatException to the caller.
		return Integer.parseInt(from.getText().trim());
	}

	public int getHowManyLimit() {
		return Integer.parseInt(howMany.getText().trim());
	}

	/**
	 * Ignored while the limit is off (the panel's page arithmetic then works on -1).
	 */
	public void setFromLimit(int value) {
		if (useLimit()) {
			from.setText(String.valueOf(value));
		}
	}

	public void setHowManyLimit(int value) {
		howMany.setText(String.valueOf(value));
	}

	public String getSelEncoding() {
		return (String) encoding.getSelectedItem();
	}

	/**
	 * Selects the encoding, adding it when missing, without reloading.
	 */
	public void refreshEncoding(String enc) {
		// The flag is raised before any selection change and lowered after it, so neither
		// setSelectedItem call below triggers panel.refresh.
		settingEncoding = true;
		encoding.setSelectedItem(enc);
		// On a non-editable combo box, selecting a value that is not in the list leaves the old
		// selection in place. The mismatch therefore shows the encoding is missing, so it is added
		// and then selected.
		if (!enc.equals(encoding.getSelectedItem())) {
			encoding.addItem(enc);
			encoding.setSelectedItem(enc);
		}
		settingEncoding = false;
	}

	public void resetEncoding() {
		refreshEncoding("_");
	}
}
