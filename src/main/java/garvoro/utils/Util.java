package garvoro.utils;

import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

import javax.swing.ImageIcon;

import garvoro.cmd.settings.ApplicationSettings;

/**
 * Icons, stored window layout, encodings and number helpers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Icon from a file path relative to the working directory.
	 */
	public static ImageIcon createIcon(String path) {
		return new ImageIcon(path);
	}

	/**
	 * Width and height of the window from the layout properties, or from the settings defaults
	 * when the properties lack them.
	 */
	public static Dimension getStoredDimension(Properties props, ApplicationSettings settings, String window) {
		int width = getStored(props, PropsConst.getLayoutWidthProps(window), settings.getLayoutWidth(window));
		int height = getStored(props, PropsConst.getLayoutHeightProps(window), settings.getLayoutHeight(window));
		return new Dimension(width, height);
	}

	/**
	 * x is kept under the width key and y under the height key of the window.
	 */
	public static Point getStoredPosition(Properties props, ApplicationSettings settings, String window) {
		Dimension d = getStoredDimension(props, settings, window);
		return new Point(d.width, d.height);
	}

	private static int getStored(Properties props, String key, String dflt) {
		String value = props == null ? null : props.getProperty(key);
		return Integer.parseInt(value == null ? dflt : value);
	}

	/**
	 * The character set part of a collation (utf8_general_ci gives utf8) as a Java charset name;
	 * null for null.
	 */
	public static String getEncodingFromCollation(String collation) {
		if (collation == null) {
			return null;
		}
		String charset = collation.split("_")[0];
		if (charset.startsWith("utf8")) {
			return "UTF-8";
		}
		if ("latin1".equals(charset)) {
			return "windows-1252";
		}
		return charset;
	}

	public static String convertFromMilis(long millis) {
		return String.format("%d.%03d s", millis / 1000, millis % 1000);
	}

	public static BigDecimal multiply(BigDecimal a, BigDecimal b, int scale, RoundingMode roundingMode) {
		return a.multiply(b).setScale(scale, roundingMode);
	}
}
