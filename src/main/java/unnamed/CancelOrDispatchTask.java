/*
 * Runnable that dispatches its AdResult when mode is 0, and for any other mode cancels the
 * result's future with interruption.
 */
package unnamed;

public final class CancelOrDispatchTask implements Runnable {
  public final int mode;
  public final AdResult task;

  public CancelOrDispatchTask(
      AdResult result,
      int mode) {
    this.mode = mode;
    this.task = result;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        task.dispatch();
        return;
      default:
        task.future.cancel(true);
    }
  }
}
