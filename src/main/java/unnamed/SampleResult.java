/*
 * Immutable pair of a count and a raw string, with two constructors that take the same two values
 * in opposite argument order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class SampleResult {
   public final int count;
   public final String raw;

   public SampleResult(int count, String raw) {
      Intrinsics.checkNotNullParameter(raw, "raw");
      this.raw = raw;
      this.count = count;
   }

   /**
    * Unlike the other constructor, this one stores raw without a null check.
    */
   public SampleResult(String raw, int count) {
      this.raw = raw;
      this.count = count;
   }
}
