/*
 * Wraps an object in an implementation chosen by the device's SDK level and forwards equality,
 * hashing and string form to that implementation.
 */
package unnamed;

import android.os.Build;

public final class ObjectWrapper {
   public final LegacyWrapper impl;

   public ObjectWrapper(LegacyWrapper impl) {
      this.impl = impl;
   }

   public static ObjectWrapper wrap(Object obj) {
      // Null input yields a null wrapper rather than a wrapper around null.
      if (obj == null) {
         return null;
      } else {
         // API 31 and above gets a ModernWrapper, anything lower a LegacyWrapper; for example
         // SDK_INT 30 takes the legacy one.
         return Build.VERSION.SDK_INT >= 31 ? new ObjectWrapper(new ModernWrapper(obj)) : new ObjectWrapper(new LegacyWrapper(obj));
      }
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof ObjectWrapper)) {
         return false;
      } else {
         // Equality is decided by the wrapped implementations, not by wrapper identity.
         LegacyWrapper otherImpl = ((ObjectWrapper)obj).impl;
         return this.impl.equals(otherImpl);
      }
   }

   @Override
   public final int hashCode() {
      return this.impl.hashCode();
   }

   @Override
   public final String toString() {
      return this.impl.toString();
   }
}
