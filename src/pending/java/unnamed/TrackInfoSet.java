/*
 * Holds an immutable list of track group states, built in the constructor from a DefaultValues2.
 * It answers whether any selected track belongs to a group with a given index. Equality and hash
 * follow the list alone. EMPTY wraps DefaultValues2.EMPTY.
 */
package unnamed;

public final class TrackInfoSet {

    public static final TrackInfoSet EMPTY;

    public final ImmutableList2 entries;

    static {
        final ListCursor emptyCursor = ImmutableList2.EMPTY_ITERATOR;
        EMPTY = new TrackInfoSet(DefaultValues2.EMPTY);
        MediaUtil.encodeKey(0);
    }

    public TrackInfoSet(final DefaultValues2 groups) {
        this.entries = ImmutableList2.copyOf(groups);
    }

    // 任一已选中轨道所在的组的 index 与 n 相同时返回 true
    public final boolean containsCode(final int n) {
        for (int i = 0; i < entries.size(); ++i) {
            final TrackGroupState group = (TrackGroupState) entries.get(i);
            final boolean[] selected = group.trackSelected;
            // Each group stops at its first selected track, since the index checked belongs to the
            // group. For example, a group with index 2 and selection [false, true] returns true
            // for n = 2; groups with nothing selected never match.
            for (int length = selected.length, j = 0; j < length; ++j) {
                if (selected[j]) {
                    if (group.trackGroup.index == n) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class otherClass = o.getClass();
            // Requires exactly this class, then compares the lists by equals.
            if (TrackInfoSet.class == otherClass) {
                TrackInfoSet other = (TrackInfoSet) o;
                return entries.equals(other.entries);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return entries.hashCode();
    }
}
