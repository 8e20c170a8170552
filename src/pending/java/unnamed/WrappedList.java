/*
 * Presents a ReadOnlyList as an ImmutableList2 and forwards size and isEmpty2 to it.
 */
package unnamed;

public final class WrappedList extends ImmutableList2 {
    public final ReadOnlyList source;

    public WrappedList(ReadOnlyList joinedList) {
        this.source = joinedList;
    }

    @Override
    public final Object get(int i) {
        this.source.getClass();
        throw null;
    }

    @Override
    public final boolean isEmpty2() {
        return this.source.isEmpty2();
    }

    @Override
    public final int size() {
        return this.source.size();
    }
}
