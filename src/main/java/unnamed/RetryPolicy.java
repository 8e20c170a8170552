/*
 * Describes whether to retry and after what delay, with shared presets for no retry, a retry after
 * 500 and completing without failure.
 */
package unnamed;

public final class RetryPolicy {
   public static final RetryPolicy NO_RETRY = new RetryPolicy(0L, false, false);
   public static final RetryPolicy RETRY_AFTER_500 = new RetryPolicy(500L, true, false);
   public static final RetryPolicy COMPLETE_WITHOUT_FAILURE;
   public final boolean shouldRetry;
   public final long delayMs;
   public final boolean completeWithoutFailure;

   static {
      new RetryPolicy(100L, true, false);
      COMPLETE_WITHOUT_FAILURE = new RetryPolicy(0L, false, true);
   }

   public RetryPolicy(long delay, boolean shouldRetry, boolean complete) {
      this.shouldRetry = shouldRetry;
      this.delayMs = delay;
      // A policy with complete set and shouldRetry true is rejected through
      // checkArgumentWithMessage; when complete is false, any shouldRetry is accepted.
      if (complete) {
         CoreUtils.checkArgumentWithMessage("shouldRetry must be false when completeWithoutFailure is set to true", !shouldRetry);
      }

      this.completeWithoutFailure = complete;
   }
}
