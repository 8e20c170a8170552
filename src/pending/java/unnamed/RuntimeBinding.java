/*
 * Pairs a runtime handle with an int index in an immutable holder, beside one shared static
 * SwitchComparator built with 10.
 */
package unnamed;

public final class RuntimeBinding {
    public static final SwitchComparator sharedPool = new SwitchComparator(10);

    public final RuntimeHandle target;

    public final int index;

    public RuntimeBinding(RuntimeHandle t, int index) {
        target = t;
        this.index = index;
    }
}
