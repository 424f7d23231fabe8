package garvoro.cmd.sql;

/**
 * One SQLmark: a named query with a description. It is the user object of a leaf in the SQLmark
 * tree; marks are equal when their names are, since names are unique across the tree.
 */
public class SQLmarkObject {

    private String name;
    private String value;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SQLmarkObject && name != null && name.equals(((SQLmarkObject) obj).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
