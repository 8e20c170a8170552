/*
 * Enumerates four maps, one per nextElement call, as index runs from 0 to 3; hasMoreElements turns
 * false once index reaches 4 in every mode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashMap;

public final class MapEnumeration implements Enumeration {
    public int index;
    public final int mode;

    public MapEnumeration(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean hasMoreElements() {
        int mode = this.mode;
        boolean result = false;
        switch (mode) {
            case 0:
                {
                    int index = this.index;
                    TagEntry[] tags = TagTables.defaultTags;
                    return index < 4 ? true : result;
                }
            default:
                {
                    int index = this.index;
                    TagEntry[] tags = TagTables.defaultTags;
                    return index < 4 ? true : result;
                }
        }
    }

    @Override
    public final Object nextElement() {
        switch (mode) {
            case 0:
                {
                    HashMap map = new HashMap<>();
                    // Mode 0 keys the TagEntry values of group index by their key; a repeated key
                    // keeps the last entry.
                    for (TagEntry entry : TagTables.tagGroups[index]) {
                        map.put(entry.key, entry);
                    }
                    index++;
                    return map;
                }
            // Other modes still advance index, yielding four empty maps.
            default:
                index++;
                return new HashMap<>();
        }
    }
}
