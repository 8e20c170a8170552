/*
 * On clear, the base cleanup runs first. If any entry is still present, a ClassCastException is
 * thrown. Otherwise the first count slots of the values array are nulled, and count and dirty are
 * reset.
 */
package unnamed;

public class ClearableViewModel extends h94 {
    public static final InstantGameAdProvider sentinel = new InstantGameAdProvider(29);
    public final EntryList entries = new EntryList();

    @Override
    public final void onCleared() {
        super.onCleared();
        EntryList entryList = this.entries;
        if (entryList.size() > 0) {
            // a remaining entry fails the cast
            entryList.valueAt(0).getClass();
            throw new ClassCastException();
        }
        Object[] objArr = entryList.values;
        int i = entryList.count;
        // Only the slots below count are cleared; any slots beyond count are left as they are.
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        entryList.count = 0;
        entryList.dirty = false;
    }
}
