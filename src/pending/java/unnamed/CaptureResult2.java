package unnamed;

import android.view.Surface;

/**
 * Immutable value pairing a result code with a non-null Surface, compared by both fields.
 */
public final class CaptureResult2 {
   public final int resultCode;
   public final Surface surface;

   public CaptureResult2(int resultCode, Surface surface) {
      this.resultCode = resultCode;
      // A null surface is rejected here, so equals and hashCode can call surface methods without
      // null checks.
      if (surface == null) {
         throw new NullPointerException("Null surface");
      } else {
         this.surface = surface;
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if (other == this) {
         equal = true;
      } else if (other instanceof CaptureResult2) {
         CaptureResult2 result = (CaptureResult2)other;
         if (this.resultCode != result.resultCode || !this.surface.equals(result.surface)) {
            equal = false;
         }
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      int code = this.resultCode;
      // Mixes the code and the surface hash, so objects that are equal have equal hashes. For
      // example, resultCode 1000003 gives (1000003 ^ 1000003) * 1000003 = 0, leaving just the
      // surface's hash.
      return this.surface.hashCode() ^ (code ^ 1000003) * 1000003;
   }

   @Override
   public final String toString() {
      return "Result{resultCode=" + this.resultCode + ", surface=" + this.surface + "}";
   }
}
