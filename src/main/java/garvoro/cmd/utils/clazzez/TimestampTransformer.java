/*
 * Formats a Timestamp as yyyy-MM-dd HH:mm:ss text, dropping fractional seconds.
 */
package garvoro.cmd.utils.clazzez;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class TimestampTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp)value);
	}

}
