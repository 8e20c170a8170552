/*
 * Runnable that calls j on its owner when action is 0 and b for any other action value.
 */
package unnamed;

public final class TaskRunnable5 implements Runnable {
  public final com.tapsdk.tapad.internal.e0 owner;
  public final int action;

  public TaskRunnable5(com.tapsdk.tapad.internal.e0 owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        this.owner.j();
        break;
      default:
        this.owner.b();
    }
  }
}
