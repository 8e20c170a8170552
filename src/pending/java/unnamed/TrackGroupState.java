/*
 * Holds per-track format support and selection flags for one track group, with value equality over
 * the group, adaptivity and both arrays.
 */
package unnamed;

import java.util.Arrays;

public final class TrackGroupState {
   public final int[] formatSupport;
   public final SampleTable trackGroup;
   public final int trackCount;
   public final boolean adaptive;
   public final boolean[] trackSelected;

   public TrackGroupState(SampleTable group, boolean adaptiveRequested, int[] support, boolean[] selected) {
      super();
      this.trackCount = group.length;
      boolean valid;
      // Both arrays must have exactly one entry per track in the group, or checkArgument rejects
      // the construction.
      if (this.trackCount == support.length && this.trackCount == selected.length) {
         valid = true;
      } else {
         valid = false;
      }

      Checks.checkArgument(valid);
      this.trackGroup = group;
      // A group counts as adaptive only when it has at least two tracks; a single-track group is
      // stored as non-adaptive even if adaptivity was requested.
      if (adaptiveRequested && this.trackCount > 1) {
         adaptiveRequested = true;
      } else {
         adaptiveRequested = false;
      }

      this.adaptive = adaptiveRequested;
      // The arrays are cloned so later writes to the caller's arrays cannot change this state or
      // its hash.
      this.formatSupport = (int[])support.clone();
      this.trackSelected = (boolean[])selected.clone();
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this != other) {
         check: {
            if (other != null) {
               Class otherClass = other.getClass();
               // Compares exact classes rather than using instanceof, so only another
               // TrackGroupState can be equal.
               if (TrackGroupState.class == otherClass) {
                  TrackGroupState state = (TrackGroupState) other;
                  if (this.adaptive == state.adaptive && this.trackGroup.equals(state.trackGroup) && Arrays.equals(this.formatSupport, state.formatSupport) && Arrays.equals(this.trackSelected, state.trackSelected)) {
                     result = true;
                     break check;
                  }
               }
            }

            result = false;
         }
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      int groupHash = this.trackGroup.hashCode();
      int adaptiveHash;
      if (this.adaptive) {
         adaptiveHash = 1;
      } else {
         adaptiveHash = 0;
      }

      // Mixes each field that equals compares using the multiplier 31, so equal states produce
      // equal hashes.
      int hash = (groupHash * 31 + adaptiveHash) * 31;
      hash = (Arrays.hashCode(this.formatSupport) + hash) * 31;
      return Arrays.hashCode(this.trackSelected) + hash;
   }

   static {
      Constants.toFieldKey(0);
      Constants.toFieldKey(1);
      Constants.toFieldKey(3);
      Constants.toFieldKey(4);
   }
}
