/*
 * Rejection handler for the camera executor that only logs a warning. It neither runs nor requeues
 * the rejected task, and it throws nothing.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectionLogger implements RejectedExecutionHandler {
   @Override
   public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
      CoreHelpers.logWarn("CameraExecutor", "A rejected execution occurred in CameraExecutor!");
   }
}
