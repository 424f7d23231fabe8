package garvoro.utils;

/**
 * Property keys and defaults of the settings files.
 */
public final class PropsConst {

	public static final int LOG_FONTSIZE = 12;

	private PropsConst() {
	}

	public static String getLayoutWidthProps(String window) {
		return "layout." + window + ".width";
	}

	public static String getLayoutHeightProps(String window) {
		return "layout." + window + ".height";
	}
}
