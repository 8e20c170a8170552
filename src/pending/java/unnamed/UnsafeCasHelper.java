/*
 * Provides atomic access to fields of PendingFuture and ThreadQueueNode through sun.misc.Unsafe,
 * using field offsets resolved once in the static initializer. The three matches methods
 * compare-and-set the fields l, k and m. lookupRecord and lookupItem swap in a terminal marker and
 * return the previous value. linkItems and bindToThread are plain writes.
 */
package unnamed;

import java.security.AccessController;
import java.security.PrivilegedActionException;

import sun.misc.Unsafe;

public final class UnsafeCasHelper extends ResourceUtils2 {
   public static final Unsafe UNSAFE;
   public static final long stateOffset;
   public static final long tailOffset;
   public static final long headOffset;
   public static final long waiterThreadOffset;
   public static final long waiterNextOffset;

   @Override
   public final boolean matchesRecords(PendingFuture future, QueueState expected, QueueState update) {
      return CasHelper.compareAndSetField(UNSAFE, future, headOffset, expected, update);
   }

   @Override
   public final boolean matchesValues(PendingFuture future, Object expected, Object update) {
      return ObjectCas.compareAndSet(UNSAFE, future, stateOffset, expected, update);
   }

   @Override
   public final boolean matchesItems(PendingFuture future, ThreadQueueNode expected, ThreadQueueNode update) {
      return NodeCas.compareAndSet(UNSAFE, future, tailOffset, expected, update);
   }

   /**
    * Retries until l already holds TOMBSTONE or the compare-and-set replaces the value it read. It
    * returns that earlier value, so a second call returns TOMBSTONE itself.
    */
   @Override
   public final QueueState lookupRecord(PendingFuture future) {
      QueueState tombstone = QueueState.TOMBSTONE;
      QueueState current;
      do {
         current = future.l;
      } while(tombstone != current && !this.matchesRecords(future, current, tombstone));

      return current;
   }

   /**
    * Works the same way as lookupRecord on field m, with SENTINEL as the terminal marker.
    */
   @Override
   public final ThreadQueueNode lookupItem(PendingFuture future) {
      ThreadQueueNode sentinel = ThreadQueueNode.SENTINEL;
      ThreadQueueNode current;
      do {
         current = future.m;
      } while(sentinel != current && !this.matchesItems(future, current, sentinel));

      return current;
   }

   /**
    * These are plain putObject writes, not compare-and-set, so they carry no atomicity check
    * against concurrent writers.
    */
   @Override
   public final void linkItems(ThreadQueueNode node, ThreadQueueNode next) {
      UNSAFE.putObject(node, waiterNextOffset, next);
   }

   @Override
   public final void bindToThread(ThreadQueueNode node, Thread thread) {
      UNSAFE.putObject(node, waiterThreadOffset, thread);
   }

   static {
      // Direct getUnsafe can throw SecurityException, and that case falls back to PrivilegedReader
      // under doPrivileged.
      Unsafe unsafe;
      try {
         unsafe = Unsafe.getUnsafe();
      } catch (SecurityException e) {
         // falls back to a privileged lookup when direct access is denied
         try {
            PrivilegedReader reader = new PrivilegedReader();
            unsafe = (Unsafe)AccessController.doPrivileged(reader);
         } catch (PrivilegedActionException privilegedError) {
            // The cause is unwrapped from PrivilegedActionException, and class initialization
            // fails.
            throw new RuntimeException("Could not initialize intrinsics", privilegedError.getCause());
         }
      }

      try {
         // Fields are looked up by their declared names. A missing field fails class
         // initialization, and UNSAFE is assigned only after all five offsets resolve.
         tailOffset = unsafe.objectFieldOffset(PendingFuture.class.getDeclaredField("m"));
         headOffset = unsafe.objectFieldOffset(PendingFuture.class.getDeclaredField("l"));
         stateOffset = unsafe.objectFieldOffset(PendingFuture.class.getDeclaredField("k"));
         waiterThreadOffset = unsafe.objectFieldOffset(ThreadQueueNode.class.getDeclaredField("a"));
         waiterNextOffset = unsafe.objectFieldOffset(ThreadQueueNode.class.getDeclaredField("b"));
         UNSAFE = unsafe;
      } catch (NoSuchFieldException e) {
         throw new RuntimeException(e);
      }
   }
}
