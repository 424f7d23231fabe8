/*
 * Renders a Byte as b'1' when it is at least 1, else b'0'.
 */
package garvoro.cmd.utils.clazzez;

public class ByteTransformer implements IValueToStringTransformer {

	@Override
	public String transform(Object value) {
        Byte val = (Byte)value;
        return "b'" + (val.intValue() >= 1 ? "1" : "0") + "'";
	}

}
