/*
 * A key view over a CacheKeyMap. Membership and size come from the map, while iteration, list
 * access and array copying go to a prebuilt list of the keys.
 */
package unnamed;

public final class ImmutableMapKeySet extends AbstractImmutableList {
    public final transient CacheKeyMap map;
    public final transient ArrayOffsetList asList;

    public ImmutableMapKeySet(CacheKeyMap map2, ArrayOffsetList asList2) {
        this.map = map2;
        this.asList = asList2;
    }

    @Override
    public final ImmutableList2 asImmutableList() {
        return this.asList;
    }

    @Override
    public final int copyIntoArray(int i, Object[] dst) {
        return this.asList.copyInto(i, dst);
    }

    @Override
    public final boolean contains(Object obj) {
        // A key counts as present only when the map's lookup returns non-null.
        return this.map.get(obj) != null;
    }

    @Override
    public final boolean isPartialView() {
        // Reports true because the view is backed by the map, not a standalone copy.
        return true;
    }

    @Override
    public final AbstractListIterator listIterator() {
        return this.asList.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.size;
    }
}
