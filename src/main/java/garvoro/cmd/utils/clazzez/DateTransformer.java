package garvoro.cmd.utils.clazzez;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as yyyy-MM-dd; any other value as its text.
 */
public class DateTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		return value == null ? null : value.toString();
	}
}
