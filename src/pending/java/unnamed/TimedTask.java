/*
 * Abstract task that holds a start time and a running flag, with abstract start and stop hooks.
 */
package unnamed;

public abstract class TimedTask extends BaseTask {

  public long startTime;
  public boolean running;

  public abstract void onStart();

  public abstract void onStop();
}
