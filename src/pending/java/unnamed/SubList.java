/*
 * Exposes `length` elements of another ListBase starting at `offset`, reading each element from
 * the source on every get. Nested sublists shift their offsets onto the same source instead of
 * wrapping another view.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends ListBase implements RandomAccess {
    public final ListBase source;
    public final int offset;
    public final int length;

    public SubList(ListBase list, int i, int i2) {
        super(0);
        this.source = list;
        this.offset = i;
        // Bounds are checked against the source's count only here; get later checks just against
        // the stored length.
        CommonUtils3.checkPositionIndexes(i, i2, list.count());
        this.length = i2 - i;
    }

    @Override
    public final int count() {
        return this.length;
    }

    @Override
    public final Object get(int i) {
        int length = this.length;
        if (i < 0 || i >= length) {
            throw new IndexOutOfBoundsException(StringHelper.concat(i, length, "index: ", ", size: "));
        }
        return this.source.get(this.offset + i);
    }

    @Override
    public final List subList(int i, int i2) {
        CommonUtils3.checkPositionIndexes(i, i2, this.length);
        int i3 = this.offset;
        // Example: offset 5, subList(1, 3) gives a new view over source positions 6 to 8, length
        // 2.
        return new SubList(this.source, i + i3, i2 + i3);
    }
}
