/*
 * BaseState subclass that carries only an immutable integer index, set at construction.
 */
package unnamed;

public final class IndexedKey extends BaseState {
    public final int index;

    public IndexedKey(int n) {
        this.index = n;
    }
}
