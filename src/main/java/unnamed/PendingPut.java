/*
 * Immutable value pairing an encoded string with an invalidation generation number; two instances
 * are equal only when both fields match.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PendingPut {
   public final String encoded;
   public final long invalidationGen;

   public PendingPut(String encoded, long invalidationGen) {
      // A null encoded is rejected here, so hashCode and equals can use it without null checks.
      Intrinsics.checkNotNullParameter(encoded, "encoded");
      this.encoded = encoded;
      this.invalidationGen = invalidationGen;
   }

   @Override
   public final String toString() {
      return "PendingPut(encoded=" + this.encoded + ", invalidationGen=" + this.invalidationGen + ")";
   }

   @Override
   public final int hashCode() {
      // Computes 31 times the string hash plus Long.hashCode of the generation, consistent with
      // equals.
      return this.encoded.hashCode() * 31 + Long.hashCode(this.invalidationGen);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PendingPut)) {
         return false;
      } else {
         PendingPut that = (PendingPut)other;
         if (!Intrinsics.areEqual(this.encoded, that.encoded)) {
            return false;
         } else {
            return this.invalidationGen == that.invalidationGen;
         }
      }
   }
}
