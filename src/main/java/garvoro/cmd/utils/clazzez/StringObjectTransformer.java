/*
 * Turns a StringObject into text: with an encoding, decodes its raw bytes in that charset; without
 * one, builds a String from getValue instead.
 */
package garvoro.cmd.utils.clazzez;

import java.nio.charset.Charset;

import garvoro.cmd.sql.StringObject;

public class StringObjectTransformer implements IValueToStringTransformer {
	private final String encoding;
	
	public StringObjectTransformer(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public String transform(Object value) {
		return encoding != null ? new String(((StringObject)value).getValueByte(), Charset.forName(encoding)) : new String(((StringObject)value).getValue());
	}

}
