/*
 * Enumerates the holder's maps, returning each as a new HashMap copy. Changes to the returned maps
 * do not reach the holder's maps, although the keys and values inside them are shared.
 */
package unnamed;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class CopyingMapEnumeration implements Enumeration {
    public final Enumeration enumeration;

    public CopyingMapEnumeration(MapListHolder map) {
        super();
        // The enumeration walks an iterator over the holder's list as it is at construction time.
        this.enumeration = Collections.enumeration(map.maps);
    }

    @Override
    public final boolean hasMoreElements() {
        return this.enumeration.hasMoreElements();
    }

    @Override
    public final Object nextElement() {
        return new HashMap((Map) this.enumeration.nextElement());
    }
}
