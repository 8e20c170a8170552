/*
 * Immutable timing for a list of segments: a start and a duration, with the end derived from the
 * two.
 */
package unnamed;

import java.util.List;

public final class SegmentTiming {
   public final ImmutableList2 segments;
   public final long startUs;
   public final long durationUs;
   public final long endUs;

   public SegmentTiming(long startUs, long durationUs, List segments) {
      this.segments = ImmutableList2.copyOf(segments);
      this.startUs = startUs;
      this.durationUs = durationUs;
      long end;
      // If either input equals -9223372036854775807 (Long.MIN_VALUE + 1), the end takes that same
      // value instead of a sum; otherwise, for example, start 1000 and duration 500 give an end of
      // 1500.
      if (startUs != -9223372036854775807L && durationUs != -9223372036854775807L) {
         end = startUs + durationUs;
      } else {
         end = -9223372036854775807L;
      }

      this.endUs = end;
   }
}
