/*
 * Holds a list of ConfigHolder3 entries and looks one up by its priority value.
 */
package unnamed;

import java.util.ArrayList;

public final class EntryList extends ListBase2 {
    public ArrayList entries;

    public final ConfigHolder3 findEntryById(int i) {
        ArrayList arrayList = this.entries;
        // Linear scan returns the first entry whose priority matches; later duplicates are never
        // reached, and no match or an empty list gives null.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            if (((ConfigHolder3) arrayList.get(i2)).priority == i) {
                return (ConfigHolder3) arrayList.get(i2);
            }
        }
        return null;
    }
}
