/*
 * Event value holding two longs, epoch and nowMonoMs, with equality, hashing and a text form all
 * built from both fields.
 */
package unnamed;

public final class ContainerVisibility implements ContainerEvent {
   public final long epoch;
   public final long nowMonoMs;

   public ContainerVisibility(long epoch, long nowMonoMs) {
      this.epoch = epoch;
      this.nowMonoMs = nowMonoMs;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContainerVisibility)) {
         return false;
      } else {
         ContainerVisibility visibility = (ContainerVisibility)other;
         if (this.epoch != visibility.epoch) {
            return false;
         } else {
            return this.nowMonoMs == visibility.nowMonoMs;
         }
      }
   }

   @Override
   public int hashCode() {
      // Usual 31-multiplier combination, e.g. epoch 1 and nowMonoMs 2 give 1 * 31 + 2 = 33.
      return Long.hashCode(this.epoch) * 31 + Long.hashCode(this.nowMonoMs);
   }

   @Override
   public String toString() {
      // The text uses the prefix ContainerVisible, e.g. "ContainerVisible(epoch=3,
      // nowMonoMs=500)".
      StringBuilder builder = new StringBuilder();
      return builder.append("ContainerVisible(epoch=").append(this.epoch).append(", nowMonoMs=").append(this.nowMonoMs).append(')').toString();
   }
}
