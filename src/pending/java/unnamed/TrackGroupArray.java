/*
 * An immutable, ordered collection of TrackGroup values built from an array, with lookup by
 * position or by an equal group. Equality needs the exact same class and equal lists, and the hash
 * code is computed once and cached.
 */
package unnamed;

public final class TrackGroupArray {
   public static final TrackGroupArray EMPTY;
   public final int length;
   public final DefaultValues2 trackGroups;
   public int hashCodeCache;

   static {
      EMPTY = new TrackGroupArray(new TrackGroup[0]);
      Constants.initialize(0);
   }

   public TrackGroupArray(TrackGroup... trackGroups) {
      super();
      this.trackGroups = ImmutableList2.copyOfArray(trackGroups);
      this.length = trackGroups.length;

      // Duplicate groups are only reported, not rejected.
      for (int i = 0; i < this.trackGroups.size; ++i) {
         for (int j = i + 1; j < this.trackGroups.size; ++j) {
            if (((TrackGroup) this.trackGroups.get(i)).equals(this.trackGroups.get(j))) {
               CommonUtils2.logErrorWithThrowable("TrackGroupArray", "", new IllegalArgumentException(
                     "Multiple identical TrackGroups added to one TrackGroupArray."));
            }
         }
      }
   }

   public final TrackGroup getTrackGroup(int index) {
      return (TrackGroup) this.trackGroups.get(index);
   }

   public final int indexOf(TrackGroup trackGroup) {
      int index = this.trackGroups.indexOf(trackGroup);
      if (index >= 0) {
         return index;
      } else {
         // Any negative result from the list becomes -1.
         return -1;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         // Lengths are compared before the lists as a quick check.
         return other != null && other.getClass() == TrackGroupArray.class
         ? this.length == ((TrackGroupArray) other).length && this.trackGroups.equals(((TrackGroupArray) other).trackGroups)
         : false;
      }
   }

   @Override
   public final int hashCode() {
      // 0 means not yet computed, so a list whose hash is 0 is rehashed on every call.
      if (this.hashCodeCache == 0) {
         this.hashCodeCache = this.trackGroups.hashCode();
      }

      return this.hashCodeCache;
   }

   @Override
   public final String toString() {
      return this.trackGroups.toString();
   }
}
