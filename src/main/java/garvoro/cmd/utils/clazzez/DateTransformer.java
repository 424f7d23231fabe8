package garvoro.cmd.utils.clazzez;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as yyyy-MM-dd, timestamps with the time of day; text (a zero date) stays as it is.
 */
public class DateTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
		if (value instanceof java.sql.Timestamp) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof Calendar) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(((Calendar) value).getTime());
		}
		return value == null ? null : value.toString();
	}
}
