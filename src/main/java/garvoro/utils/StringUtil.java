package garvoro.utils;

/**
 * String helpers shared by the console, dialogs and settings.
 */
public final class StringUtil {

	private static final int LINE_LENGTH = 40;

	private StringUtil() {
	}

	public static boolean isNullOrEmtpyString(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmptyCharArray(char[] c) {
		return c == null || c.length == 0;
	}

	public static boolean isEqualString(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Html text for a tooltip, broken into lines of about 40 characters.
	 */
	public static String breakToLines(String text) {
		StringBuffer sb = new StringBuffer("<html>");
		for (int i = 0; i < text.length(); i += LINE_LENGTH) {
			if (i > 0) {
				sb.append("<br>");
			}
			String part = text.substring(i, Math.min(text.length(), i + LINE_LENGTH));
			sb.append(part.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		return sb.append("</html>").toString();
	}

	/**
	 * Start of the last word of the text (the text runs from the document start to the caret):
	 * the index after the last white space, '(', ',' or ';'; -1 for null.
	 */
	public static int getWorldOrLineStartIndex(String text) {
		if (text == null) {
			return -1;
		}
		int i = text.length();
		while (i > 0) {
			char c = text.charAt(i - 1);
			if (Character.isWhitespace(c) || c == '(' || c == ',' || c == ';') {
				break;
			}
			i--;
		}
		return i;
	}
}
