package unnamed;

import android.util.ArrayMap;

/**
 * An ExtrasBundle whose storage is an android.util.ArrayMap.
 */
public final class ArrayMapWrapper extends ExtrasBundle {
   public ArrayMapWrapper(ArrayMap map) {
      super(map);
   }

   /**
    * Each call returns a wrapper around a new, empty map.
    */
   public static ArrayMapWrapper create() {
      return new ArrayMapWrapper(new ArrayMap());
   }
}
