/*
 * List view over the list returned by listView(): copyInto and iteration from the start delegate
 * to it, it reports itself as a partial view, and asImmutableList wraps it in a WrappedList.
 */
package unnamed;

public final class ReadOnlyList
        extends AbstractImmutableList {

    public ReadOnlyList(ListDelegate broadcastPieceList) {
    }

    @Override
    public final int copyInto(int i, Object[] array) {
        return listView().copyInto(i, array);
    }

    @Override
    public final boolean contains(Object element) {
        throw null;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final AbstractListIterator listIteratorFromStart() {
        return listView().listIterator(0);
    }

    @Override
    public final ImmutableList2 asImmutableList() {
        return new WrappedList(this);
    }

    @Override
    public final int size() {
        throw null;
    }
}
