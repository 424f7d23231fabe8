/*
 * Wraps a Properties set with built-in fallbacks. getProperty returns the stored value when the
 * key is present, otherwise the default, or null for an unknown key. Defaults are built once in
 * the constructor, and setProperties does not touch them, so a replaced set still falls back to
 * them. setProperty writes only to the current set.
 */
package garvoro.cmd.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import garvoro.utils.PropsConst;
import garvoro.utils.Util;

class ApplicationProperties {

	private Properties properties;

	private Map<String, Object> defaultValues = null;

	public ApplicationProperties(Properties properties) {
		initDefaultValues();
		this.properties = properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Object getProperty(String key) {
		// This checks key presence, so any stored value, including an empty string, overrides the
		// default.
		if (properties.containsKey(key)) {
			return properties.get(key);
		}

		return defaultValues.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	private void initDefaultValues() {
		defaultValues = new HashMap<String, Object>();

		defaultValues.put("autRef", "true");
		defaultValues.put("exeMark", "false");
		defaultValues.put("dfltLmt", "200");
		defaultValues.put("dfltTab", "2");
		defaultValues.put("saveColsSttngs", "true");
		defaultValues.put("chck4UpdOnStart", "true");

		defaultValues.put("view.tables.showGrid", "true");
		defaultValues.put("view.tables.showRowColor", "true");
		// This default is a Color object, unlike the string defaults around it.
		defaultValues.put("view.tables.rowColor", new Color(232, 232, 232));

		defaultValues.put("view.client.lf", "metal");
		defaultValues.put("view.logs.fontSize", PropsConst.LOG_FONTSIZE);

		// The screen size is read once, at construction, so later screen changes don't alter these
		// defaults.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

		// Built from a double, this holds the binary approximation of 0.98. Scale 0 with HALF_UP
		// rounding hides the difference: 1920 x 1080 gives 1881.6 and 1058.4, stored as 1882 and
		// 1058.
		BigDecimal coefficient = new BigDecimal(0.98);
		int width = Util.multiply(new BigDecimal(size.width), coefficient,
				0, RoundingMode.HALF_UP).intValue();

		int height = Util.multiply(new BigDecimal(size.height), coefficient,
				0, RoundingMode.HALF_UP).intValue();

		defaultValues.put(PropsConst.getLayoutWidthProps("appWindow"),
				Integer.toString(width));
		defaultValues.put(PropsConst.getLayoutHeightProps("appWindow"),
				Integer.toString(height));
		// Pane sizes are integer fractions of the window and truncate. With 1882 x 1058: dbTree
		// width is 376, the three-fifths widths are 1129, the two-sixths heights are 352 and the
		// one-sixth height is 176.
		defaultValues.put(PropsConst.getLayoutWidthProps("dbTree"),
				Integer.toString(width / 5));
		defaultValues.put(PropsConst.getLayoutHeightProps("dbTree"),
				Integer.toString(height));
		defaultValues.put(PropsConst.getLayoutWidthProps("sqlWindow"),
				Integer.toString(width * 3 / 5));
		defaultValues.put(PropsConst.getLayoutHeightProps("sqlWindow"),
				Integer.toString(height * 2 / 6));
		defaultValues.put(PropsConst.getLayoutWidthProps("tablesTab"),
				Integer.toString(width * 3 / 5));
		defaultValues.put(PropsConst.getLayoutHeightProps("tablesTab"),
				Integer.toString(height * 2 / 6));
		defaultValues.put(PropsConst.getLayoutWidthProps("detailsTab"),
				Integer.toString(width * 3 / 5));
		defaultValues.put(PropsConst.getLayoutHeightProps("detailsTab"),
				Integer.toString(height / 6));

		// Position reuses the width and height keys to store the origin 0, 0.
		defaultValues.put(PropsConst.getLayoutWidthProps("position"),
				Integer.toString(0));
		defaultValues.put(PropsConst.getLayoutHeightProps("position"),
				Integer.toString(0));
	}
}
