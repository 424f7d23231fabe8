package garvoro.utils;

/**
 * Builds user messages: each '#' of the pattern is replaced, left to right, by the next parameter.
 */
public final class Msg {

	private Msg() {
	}

	public static String getMessage(String pattern, Object... params) {
		if (pattern == null || params == null) {
			return pattern;
		}
		StringBuffer sb = new StringBuffer();
		int p = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '#' && p < params.length) {
				sb.append(String.valueOf(params[p++]));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
