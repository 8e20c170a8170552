/*
 * Holds a read-only map and compares and hashes by the map's contents, so holders with equal maps
 * are equal; EMPTY wraps a fresh empty map.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImmutableMapHolder {
   public static final ImmutableMapHolder EMPTY;
   public final Map map;

   static {
      HashMap map = new HashMap();
      EMPTY = new ImmutableMapHolder(map);
   }

   public ImmutableMapHolder(HashMap map) {
      super();
      // A read-only view of the passed map, not a copy.
      this.map = Collections.unmodifiableMap(map);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         return !(other instanceof ImmutableMapHolder) ? false : this.map.equals(((ImmutableMapHolder) other).map);
      }
   }

   @Override
   public final int hashCode() {
      return this.map.hashCode();
   }
}
