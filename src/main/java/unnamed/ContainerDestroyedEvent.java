/*
 * Immutable event that carries a single epoch number; two instances are equal exactly when their
 * epochs match, and the hash and text form are built from that same value.
 */
package unnamed;

public final class ContainerDestroyedEvent implements ContainerEvent {
   public final long epoch;

   public ContainerDestroyedEvent(long epoch) {
      this.epoch = epoch;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ContainerDestroyedEvent)) {
         return false;
      } else {
         ContainerDestroyedEvent other = (ContainerDestroyedEvent)o;
         return this.epoch == other.epoch;
      }
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.epoch);
   }

   @Override
   public final String toString() {
      return "ContainerDestroyed(epoch=" + this.epoch + ")";
   }
}
