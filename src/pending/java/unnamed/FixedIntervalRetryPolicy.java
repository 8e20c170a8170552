package unnamed;

/**
 * Policy with a fixed timeout that decides per result whether to retry.
 */
public final class FixedIntervalRetryPolicy implements TimeoutSource {
   /**
    * Every call returns the same interval, whatever the result.
    */
   public final long intervalMillis;

   /**
    * Captures the fixed interval.
    *
    * @param intervalMillis interval in milliseconds
    */
   public FixedIntervalRetryPolicy(long intervalMillis) {
      this.intervalMillis = intervalMillis;
   }

   /**
    * 获取超时时间.
    */
   @Override
   public final long getTimeoutMillis() {
      return intervalMillis;
   }

   @Override
   public final RetryPolicy createSession(LoadResult2 loadResult2) {
      // Category 1 is never retried; any other category, including unexpected values, is.
      if (loadResult2.category == 1) {
         return RetryPolicy.NO_RETRY;
      }
      return RetryPolicy.RETRY;
   }
}
