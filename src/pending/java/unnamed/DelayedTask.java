/*
 * Abstract Runnable base that keeps a mutable delay and a boolean flag for subclasses.
 */
package unnamed;

public abstract class DelayedTask implements Runnable {
    public long delay;
    public boolean flag;

    public DelayedTask(long delay, boolean flag) {
        this.delay = delay;
        this.flag = flag;
    }
}
