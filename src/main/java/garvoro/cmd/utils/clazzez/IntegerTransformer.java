/*
 * Returns toString of a BigInteger or Integer value, and null for anything else, including null.
 */
package garvoro.cmd.utils.clazzez;

import java.math.BigInteger;

public class IntegerTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
		return value instanceof BigInteger || value instanceof Integer ? value.toString() : null;
	}

}
