/*
 * Wraps raw bytes with an optional charset name and turns them into text. toString prints "NULL"
 * for null bytes, decodes with the stored charset when one was set, falls back to utf8 when that
 * charset is unsupported, and otherwise uses the platform default charset.
 */
package garvoro.cmd.sql;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class StringObject {

	private byte[] value = null;
	private String encoding;

	public StringObject(byte[] value, String encoding) {
		this.value = value;
		this.encoding = encoding;
	}

	public StringObject(byte[] value) {
		this.value = value;
	}

	public byte[] getValueByte() {
		return value;
	}
	
	public String getValue(String encoding) {
		return getValue(Charset.forName(encoding));
	}
	
	public String getValue(Charset encoding) {
		return new String(value, encoding);
	}

	public String getValue() {
		// Decodes with the platform default charset and ignores any encoding given to the
		// constructor.
		return new String(value);
	}

	@Override
	public String toString() {
		if (value == null) {
			return "NULL";
		}
		
		if (encoding != null) {
			try {
				return new String(value, Charset.forName(encoding));
			} catch (UnsupportedCharsetException e) {
				// fall back to utf8
				return new String(value, Charset.forName("utf8"));
			}
		}
		return new String(value);
	}
}
