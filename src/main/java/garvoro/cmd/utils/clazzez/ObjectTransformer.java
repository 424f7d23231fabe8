/*
 * Returns String.valueOf(value), so a null value becomes the text null.
 */
package garvoro.cmd.utils.clazzez;

public class ObjectTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
		return String.valueOf(value);
	}

}
