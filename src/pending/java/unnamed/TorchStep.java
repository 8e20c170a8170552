/*
 * Capture-pipeline step whose mode picks its action. preCapture turns on the torch only when the
 * pipeline's flash step reports support, and completes the completer with null in both cases.
 * apply maps each mode to a future: mode 0 enables the torch directly, mode 1 wraps a nested
 * TorchStep, mode 2 wraps a callback on the torch controller, and any other mode waits for a
 * matching capture result.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TorchStep implements ResultMapper, TorchCommandListener {
   public final int mode;
   public final CapturePipeline pipeline;

   public TorchStep(CapturePipeline pipeline, int mode) {
      this.mode = mode;
      this.pipeline = pipeline;
   }

   @Override
   public Object preCapture(ManualFuture completer) {
      CapturePipeline pipeline = this.pipeline;
      if (!pipeline.flashStep.isSupported()) {
         completer.set((Object)null);
      } else {
         CoreHelpers.logDebug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: enable torch");
         pipeline.sessionHost.setTorchEnabled(true);
         completer.set((Object)null);
      }

      return "EnableTorchInternal";
   }

   @Override
   public AdSource apply(Object input) {
      Void ignored = (Void)input;
      CapturePipeline pipeline = this.pipeline;
      switch(this.mode) {
      case 0:
         return pipeline.sessionHost.torch.enableTorch(true);
      case 1:
         // Mode 4 has no case of its own, so the nested step's apply falls into the default branch
         // and waits for a capture result.
         return AppContextHolder2.createFuture(new TorchStep(pipeline, 4));
      case 2:
         TorchController torch = pipeline.sessionHost.torch;
         return AppContextHolder2.createFuture(new MultiCallbackAdapter(torch, 7));
      default:
         // Waits for a matching capture result, removing the callback once done, with a timeout.
         long timeoutNanos = CapturePipeline.TIMEOUT_NANOS;
         ScheduledExecutorService scheduler = pipeline.scheduler;
         SessionHost host = pipeline.sessionHost;
         ResultCondition condition = new ResultCondition(11);
         // The pipeline timeout is kept in nanoseconds and converted to milliseconds for the
         // timeout resolver.
         long timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos);
         ResultWaiter waiter = new ResultWaiter(condition);
         host.addCaptureCallback(waiter);
         TaskRunnable removal = new TaskRunnable(25, host, waiter);
         SerialExecutor executor = host.executor;
         CompleterFuture future = waiter.future;
         // The removal task runs on the host's executor once the waiter's future completes, after
         // the callback has already been registered.
         future.delegate.addListener(removal, executor);
         return AppContextHolder2.createFuture(new TimeoutResolver(future, scheduler, timeoutMillis, 1));
      }
   }
}
