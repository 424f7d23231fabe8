package garvoro.cmd.sql;

/**
 * A driver property of a connection, added to its URL as key=value.
 */
public class ConnectionAttribute {

	private final String attrKey;
	private final String attrValue;

	public ConnectionAttribute(String attrKey, String attrValue) {
		this.attrKey = attrKey;
		this.attrValue = attrValue;
	}

	public String getAttrKey() {
		return attrKey;
	}

	public String getAttrValue() {
		return attrValue;
	}
}
