/*
 * An immutable chapter span with start and end in milliseconds, a hidden flag and an optional
 * title. Either end may hold the unset value. Equality, hashing and the text form are all built
 * from these four fields.
 */
package unnamed;

import java.util.Objects;

public final class Chapter implements StreamTask {
   public final long startTimeMs;
   public final long endTimeMs;
   public final boolean hidden;
   public final ChapterTitle title;

   public Chapter(
           long startTimeMs, long endTimeMs, boolean hidden, ChapterTitle title) {
      // Order is checked only when both ends are set: (5000, 3000) fails, while (unset, 3000)
      // passes.
      Checks.checkArgument(
              startTimeMs == -9223372036854775807L || endTimeMs == -9223372036854775807L || startTimeMs <= endTimeMs);
      this.startTimeMs = startTimeMs;
      this.endTimeMs = endTimeMs;
      this.hidden = hidden;
      this.title = title;
   }

   @Override
   public final boolean equals(Object otherObject) {
      if (this == otherObject) {
         return true;
      } else if (otherObject != null && Chapter.class == otherObject.getClass()) {
         Chapter other = (Chapter) otherObject;
         return this.startTimeMs == other.startTimeMs
                 && this.endTimeMs == other.endTimeMs
                 && this.hidden == other.hidden
                 && Objects.equals(this.title, other.title);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Combines the same four fields that equals compares, so equal chapters hash alike; a null
      // title adds 0.
      int result = 17;
      result = 31 * result + Checks.hashLong(this.startTimeMs);
      result = 31 * result + Checks.hashLong(this.endTimeMs);
      result = 31 * result + (this.hidden ? 1 : 0);
      return 31 * result + (this.title != null ? this.title.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // For example, start 1000, end unset, not hidden and no title give "Chapter:
      // startTimeMs=1000", and an unset start prints UNSET.
      StringBuilder result = (
              new StringBuilder("Chapter: startTimeMs=")
                      .append(this.startTimeMs == -9223372036854775807L ? "UNSET" : this.startTimeMs)
                      .append(this.endTimeMs == -9223372036854775807L ? "" : ", endTimeMs=" + this.endTimeMs)
                      .append(this.hidden ? ", hidden" : "")
                      .append(this.title != null ? ", title=" + this.title : ""));
      return result.toString();
   }
}
