/*
 * Torch-related steps for a TorchController; the mode given at construction decides which chained
 * future apply returns.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Turns the torch on and chains the related camera futures. */
public final class TorchOnAction implements TorchCommandListener, ResultMapper {
  public final TorchController owner;

  /**
   * @param owner2 controller whose camera session is used
   * @param mode selects which step {@link #apply(Object)} runs
   */
  public TorchOnAction(TorchController owner2, int mode) {
    this.mode = mode;
    this.owner = owner2;
  }

  public final int mode;

  @Override
  public Object attachCompleter(ManualFuture completer) {


    // Passes the completer to the torch control with the on flag, and returns a label naming the
    // operation.
    owner.host.torchControl.setTorch(completer, true);

    return "TorchOn";
  }

  @Override
  public AdSource apply(Object input) {
    Void empty = (Void) input;
    switch (mode) {
      default:
        // Any mode other than 1 waits for a capture result: a listener is registered on the host,
        // a follow-up task runs on the host executor once the listener's future completes, and the
        // result is wrapped with a timeout.
        long awaitStateTimeout = TorchController.TIMEOUT_NANOS;
        ScheduledExecutorService executor = owner.scheduler;
        SessionHost host = owner.host;
        DispatchHandler handler = new DispatchHandler(12);

        TimeUnit destUnit = TimeUnit.NANOSECONDS;
        long nanos = awaitStateTimeout;
        // toMillis truncates, so a timeout of 1,500,000 ns becomes 1 ms.
        long convertedTimeout = destUnit.toMillis(nanos);
        CaptureResultListener listener = new CaptureResultListener(handler);
        host.addCaptureListener(listener);

        CodeSwitchRunnable acceptTask = new CodeSwitchRunnable(25, host, listener);
        Executor2 executor2 = host.executor;
        FutureSink future2 = listener.lazyTarget;

        future2.delegate.addListener(acceptTask, executor2);

        return AppContextHolder2.toFuture(new TimeoutResolver(future2, executor, convertedTimeout, 1));
      case 1:
        {
          AdSource enableTorchAsync;
          // When no torch is required, the shared NULL_RESULT is returned instead of starting a
          // new asynchronous step.
          if (owner.torchRequired) {
            StateController controller = owner.host.stateController;

            enableTorchAsync = AppContextHolder2.toFuture(new MultiCallbackAdapter(controller, 7));
          } else {
            enableTorchAsync = EmptyResult.NULL_RESULT;
          }
          return enableTorchAsync;
        }
    }
  }
}
