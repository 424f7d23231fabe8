/*
 * Chooses a value-to-text transformer by exact class match, creating a new instance on each call.
 * Timestamp, StringObject, String, Byte and BigInteger each get their own transformer, while Date
 * and Calendar share DateTransformer. Anything else, including subclasses such as java.sql.Date
 * and plain Integer, falls to ObjectTransformer, and encoding reaches only the two string
 * transformers.
 */
package garvoro.cmd.utils.clazzez;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import garvoro.cmd.sql.StringObject;

public final class ValueTransformerFactory {

	private ValueTransformerFactory() {
	}

	public static IValueToStringTransformer getValueTransformer(Class<?> clazz, String encoding) {
		IValueToStringTransformer valueTransformer = null;
		if (Timestamp.class.equals(clazz)) {
			valueTransformer = new TimestampTransformer();
		} else if (Date.class.equals(clazz)) {
			valueTransformer = new DateTransformer();
		} else if (StringObject.class.equals(clazz)) {
			valueTransformer = new StringObjectTransformer(encoding);
		} else if (String.class.equals(clazz)) {
			valueTransformer = new StringTransformer(encoding);
		} else if (Byte.class.equals(clazz)) {
			valueTransformer = new ByteTransformer();
		} else if (BigInteger.class.equals(clazz)) {
			valueTransformer = new IntegerTransformer();
		} else if(Calendar.class.equals(clazz)) {
			valueTransformer = new DateTransformer();
		} else {
			valueTransformer = new ObjectTransformer();
		}
		
		return valueTransformer;
	}
}
