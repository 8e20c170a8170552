/*
 * Maps incoming timestamps onto a timeline that starts at a chosen first timestamp. It fixes an
 * offset on the first sample after reset and adds that offset to every later sample. Every method
 * synchronizes on the instance. The nearest and forward variants first unwrap values that wrap at
 * 2^33, rescale them and pass them to adjustTimestamp, which records lastPts for the next unwrap.
 * waitForTimestamp lets an I/O thread supply the first timestamp through a thread-local while
 * other threads block until the offset exists.
 */
package unnamed;

import java.math.RoundingMode;

public final class TimestampMapper {
   public long firstTimestamp;
   public final ThreadLocal pendingTimestamp;
   public long timestampOffset;
   public long lastPts;

   public TimestampMapper(long firstSampleTimestampUs) {
      super();
      this.pendingTimestamp = new ThreadLocal();
      this.reset(firstSampleTimestampUs);
   }

   public final synchronized long adjustTimestamp(long timestampUs) {
      // The sentinel -9223372036854775807 means no timestamp and is returned unchanged; the same
      // value marks an unset offset and an unset lastPts.
      if (timestampUs == -9223372036854775807L) {
         return -9223372036854775807L;
      } else {
         if (!this.isInitialized()) {
            long firstTimestampToAdd = this.firstTimestamp;
            // 9223372036854775806 means the start comes from this thread's pendingTimestamp, which
            // is set only by waitForTimestamp with ioThread true.
            if (firstTimestampToAdd == 9223372036854775806L) {
               firstTimestampToAdd = (Long) this.pendingTimestamp.get();
            }

            // Example: firstTimestamp 1000 and a first input of 5000 give an offset of -4000, so a
            // later 6000 maps to 2000. notifyAll releases threads blocked in waitForTimestamp.
            this.timestampOffset = firstTimestampToAdd - timestampUs;
            this.notifyAll();
         }

         this.lastPts = timestampUs;
         return timestampUs + this.timestampOffset;
      }
   }

   public final synchronized long adjustNearestTimestamp(long presentationTimeUs) {
      if (presentationTimeUs == -9223372036854775807L) {
         return -9223372036854775807L;
      } else {
         if (this.lastPts != -9223372036854775807L) {
            String tag = Constants.tag;
            long pts = Constants.scaleTimestamp(this.lastPts, 90000L, 1000000L, RoundingMode.DOWN);
            // Picks the 2^33 wrap candidate closest to the rescaled last value. For example, pts
            // 2^33+100 gives count 1, and an input of 50 becomes 2^33+50, because it lies 50 away
            // rather than about 2^33.
            long ptsOverflowCount = (4294967296L + pts) / 8589934592L;
            long previousTimeUs = (ptsOverflowCount - 1L) * 8589934592L + presentationTimeUs;
            long nextTimeUs = ptsOverflowCount * 8589934592L + presentationTimeUs;
            presentationTimeUs = Math.abs(previousTimeUs - pts) < Math.abs(nextTimeUs - pts) ? previousTimeUs : nextTimeUs;
         }

         String tag = Constants.tag;
         long next = Constants.scaleTimestamp(presentationTimeUs, 1000000L, 90000L, RoundingMode.DOWN);
         return this.adjustTimestamp(next);
      }
   }

   public final synchronized long adjustForwardTimestamp(long presentationTimeUs) {
      if (presentationTimeUs == -9223372036854775807L) {
         return -9223372036854775807L;
      } else {
         if (this.lastPts != -9223372036854775807L) {
            String tag = Constants.tag;
            long lastTimeUs = Constants.scaleTimestamp(this.lastPts, 90000L, 1000000L, RoundingMode.DOWN);
            // Unlike the nearest variant, this takes the first candidate not below the rescaled
            // last value, so the unwrapped value never falls behind it.
            long pts = lastTimeUs / 8589934592L;
            long previousTimeUs = pts * 8589934592L + presentationTimeUs;
            long nextTimeUs = (pts + 1L) * 8589934592L + presentationTimeUs;
            if (previousTimeUs >= lastTimeUs) {
               presentationTimeUs = previousTimeUs;
            } else {
               presentationTimeUs = nextTimeUs;
            }
         }

         String tag = Constants.tag;
         long us = Constants.scaleTimestamp(presentationTimeUs, 1000000L, 90000L, RoundingMode.DOWN);
         return this.adjustTimestamp(us);
      }
   }

   public final synchronized long getFirstTimestamp() {
      long timestamp = this.firstTimestamp;
      if (timestamp != Long.MAX_VALUE && timestamp != 9223372036854775806L) {
         return timestamp;
      } else {
         return -9223372036854775807L;
      }
   }

   public final synchronized boolean isInitialized() {
      boolean initialized;
      if (this.timestampOffset != -9223372036854775807L) {
         initialized = true;
      } else {
         initialized = false;
      }

      return initialized;
   }

   public final synchronized void reset(long firstTimestamp) {
      this.firstTimestamp = firstTimestamp;
      final long offset;
      // Long.MAX_VALUE means no shift: offset 0 counts as initialized at once, so adjustTimestamp
      // passes values straight through.
      if (firstTimestamp == Long.MAX_VALUE) {
         offset = 0L;
      } else {
         offset = -9223372036854775807L;
      }

      this.timestampOffset = offset;
      this.lastPts = -9223372036854775807L;
   }

   public final synchronized void waitForTimestamp(long eventThreadTimestampUs, boolean ioThread) throws InterruptedException {
      boolean awaitingFirst;
      if (this.firstTimestamp == 9223372036854775806L) {
         awaitingFirst = true;
      } else {
         awaitingFirst = false;
      }

      Checks.checkState(awaitingFirst);
      if (!this.isInitialized()) {
         if (ioThread) {
            this.pendingTimestamp.set(Long.valueOf(eventThreadTimestampUs));
         } else {
            while(!this.isInitialized()) {
               this.wait();
            }
         }
      }

   }
}
