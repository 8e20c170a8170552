/*
 * A map entry whose key and value are fixed at construction, so its contents cannot change once
 * created.
 */
package unnamed;

import java.io.Serializable;

public final class ImmutableMapEntry extends AbstractMapEntry implements Serializable {
   public final Object key;
   public final Object value;

   public ImmutableMapEntry(Object key, Object value) {
      super(0);
      this.key = key;
      this.value = value;
   }

   @Override
   public final Object getKey() {
      return this.key;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final Object setValue(Object value) {
      // Every call throws UnsupportedOperationException, which keeps the entry read-only even when
      // it is handled as a plain Map.Entry.
      throw new UnsupportedOperationException();
   }
}
