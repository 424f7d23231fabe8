package garvoro.ui.dbtree.node.userobj;

/**
 * Named user object; the tree shows its name.
 */
public class MyUserObject implements IMyUserObject {

    private final String name;

    public MyUserObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
