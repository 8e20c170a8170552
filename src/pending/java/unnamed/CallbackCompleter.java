/*
 * Tracks one capture request's callback lifecycle. Two sinks built at construction report start
 * and completion to CompleteFutureListener. complete() resolves the pending sender once, and
 * notifyCaptureStarted tells the request's listener at most once unless cancelled.
 */
package unnamed;

public final class CallbackCompleter {
   public ManualFuture completer;
   public ManualFuture pendingSender;
   public ChainedFuture captureSink;
   public boolean cancelled = false;
   public boolean captureStarted = false;
   public final ImageCounter request;
   public final DeferredCapture deferred;
   public final FutureSink startFuture;
   public final FutureSink completionFuture;

   public CallbackCompleter(ImageCounter request, DeferredCapture deferred) {
      this.request = request;
      this.deferred = deferred;
      this.startFuture = AppContextHolder2.createSink(new CompleteFutureListener(this, 0));
      this.completionFuture = AppContextHolder2.createSink(new CompleteFutureListener(this, 1));
   }

   public final void complete() {
      // Throws if the completion future is already done. pendingSender must be assigned before
      // this call.
      CoreUtils.checkState("The callback can only complete once.", !this.completionFuture.future.isDone());
      this.pendingSender.set(null);
   }

   public final void notifyCaptureStarted() {
      AndroidImplementationHelper.checkMainThread();
      // Nothing is sent after cancellation or once already reported, and the listener may be
      // absent.
      if (!this.cancelled && !this.captureStarted) {
         this.captureStarted = true;
         CaptureListener listener = this.request.captureCallback;
         if (listener != null) {
            listener.onCaptureStarted();
         }

      }
   }
}
