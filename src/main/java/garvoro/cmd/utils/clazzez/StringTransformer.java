/*
 * Converts a String or StringObject to text, applying encoding when given; a String is turned into
 * bytes with the platform default charset, then decoded in encoding. Any other value type throws
 * IllegalArgumentException.
 */
package garvoro.cmd.utils.clazzez;

import java.nio.charset.Charset;

import garvoro.cmd.sql.StringObject;

public class StringTransformer implements IValueToStringTransformer {
	private final String encoding;
	
	public StringTransformer(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String transform(Object value) {
		if (value instanceof String) {
			return encoding != null ? new String(((String)value).getBytes(), Charset.forName(encoding)) : (String)value;
		}
		if (value instanceof StringObject) {
			return encoding != null ? ((StringObject)value).getValue(encoding) : value.toString();
		}
		throw new IllegalArgumentException("value not supported");
	}

}
