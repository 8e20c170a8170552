/*
 * Runnable that reports one bandwidth event, carrying the stored error code and offsets, through
 * the owner's analytics callback.
 */
package unnamed;

public final class ResultReporter implements Runnable {
   public final BandwidthSource owner;
   public final int errorCode;
   public final long startOffset;
   public final long endOffset;

   public ResultReporter(BandwidthSource owner, int errorCode, long startOffset, long endOffset) {
      this.owner = owner;
      this.errorCode = errorCode;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
   }

   @Override
   public final void run() {
      DispatchCallback callback = this.owner.analytics;
      AnalyticsStore store = callback.periodTracker;
      ImmutableList2 list = (ImmutableList2)store.periodQueue;
      CacheKey periodId = null;
      // The event time is tied to the last period in the queue, or to null when the queue is
      // empty.
      if (!list.isEmpty()) {
         periodId = (CacheKey)CommonUtils2.last((ImmutableList2)store.periodQueue);
      }

      Loader mediaPeriodId = callback.createEventTime(periodId);
      // The same event time object is passed both as the send target and inside the event.
      callback.sendEvent(mediaPeriodId, 1006, new BandwidthEvent(mediaPeriodId, this.errorCode, this.startOffset, this.endOffset));
   }
}
