/*
 * Immutable list view over a shared array, where length counts elements, not array slots. It
 * reports itself as a partial view.
 */
package unnamed;

import java.util.Objects;

public final class ArrayOffsetList extends ImmutableList2 {

    public final transient Object[] array;
    public final transient int offset;
    public final transient int length;

    public ArrayOffsetList(int offset, int length, Object[] array) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public boolean isPartialView() {
        return true;
    }

    @Override
    public Object get(int n) {
        int check = this.length;
        // Rejects n outside 0 to length-1 before any array access.
        Checks.checkElementIndex(n, check);
        // Elements are stored at every second slot, starting at the offset.
        int index = n * 2;
        // Example: with offset 1, element 2 is read from slot 1 + 4 = 5.
        Object result = this.array[index + this.offset];
        // A null in the chosen slot throws here instead of being returned.
        Objects.requireNonNull(result);
        return result;
    }

    @Override
    public int size() {
        return this.length;
    }
}
