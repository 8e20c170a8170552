/*
 * When run, fails the task through the inherited m with an OwnerCancellationException whose
 * message gives the timeout in milliseconds; nameString appends that timeout.
 */
package unnamed;

public final class TimeoutTask extends za3 implements Runnable {

  public final long timeMillis;

  public TimeoutTask(long time, SuspendContinuation10 co) {
    super(co, co.getContext());
    this.timeMillis = time;
  }


  @Override
  public final String nameString() {
    return AudioHeaderParser2.r(this) + "(timeMillis=" + timeMillis + ")";
  }

  @Override
  public final void run() {
    MediaUtils.getDispatcher(c);
    String msg = "Timed out waiting for " + timeMillis + " ms";
    m(new OwnerCancellationException(msg, this));
  }
}
