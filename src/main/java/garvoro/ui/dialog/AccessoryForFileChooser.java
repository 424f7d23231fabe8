/*
 * One-column panel of export options. It reports the chosen field separator, string delimiter,
 * header choice and encoding as plain values through its getters.
 */
package garvoro.ui.dialog;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import garvoro.utils.UiUtils;

/**
 * Options of the delimited-text export: field separator, string delimiter, header line and the
 * file's encoding (a Java charset name).
 */
public class AccessoryForFileChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * These are display labels for choices a combo box can't show well. The getters turn TAB into
	 * a tab character and none into an empty delimiter.
	 */
	private static final String TAB = "TAB";
	private static final String NONE = "none";

	private final JComboBox<String> fields = new JComboBox<String>(new String[] { ";", ",", TAB, "|" });
	private final JComboBox<String> strings = new JComboBox<String>(new String[] { "\"", "'", NONE });
	private final JCheckBox colNames = new JCheckBox(UiUtils.localize("accessoryForFileChooser.colNames"), true);
	private final JComboBox<String> encoding = new JComboBox<String>(new String[] { "UTF-8", "ISO-8859-1", "ISO-8859-2", "windows-1250", "windows-1252", "UTF-16" });

	public AccessoryForFileChooser() {
		super(new GridLayout(0, 1));
		add(UiUtils.createLabel("accessoryForFileChooser.fields", fields));
		add(fields);
		add(UiUtils.createLabel("accessoryForFileChooser.strings", strings));
		add(strings);
		add(colNames);
		add(UiUtils.createLabel("accessoryForFileChooser.encoding", encoding));
		// The box is editable, so any charset name can be typed besides the listed ones.
		// getSelectedEncoding returns the typed text as it is.
		encoding.setEditable(true);
		add(encoding);
	}

	public String getSelectedDelimForFields() {
		String sel = (String) fields.getSelectedItem();
		// For example, picking TAB yields "\t", while ";" is returned unchanged.
		return TAB.equals(sel) ? "\t" : sel;
	}

	public String getSelectedDelimForStringFields() {
		String sel = (String) strings.getSelectedItem();
		return NONE.equals(sel) ? "" : sel;
	}

	public boolean withColumnNames() {
		return colNames.isSelected();
	}

	public String getSelectedEncoding() {
		return (String) encoding.getSelectedItem();
	}
}
