/*
 * Common contract for turning one column value into its text form.
 */
package garvoro.cmd.utils.clazzez;

public interface IValueToStringTransformer {

	String transform(Object value);
}
