/*
 * Guards two actions with one shared atomic flag. run() and runFallback() each try to flip the
 * flag from false to true, and only the call that wins runs its action, even across threads. Every
 * later call to either method returns at once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs either {@link #runnable} or {@link #fallback}, whichever is triggered first, at most once.
 */
public final class OnceRunnable implements Runnable {

    public final AtomicBoolean ran = new AtomicBoolean(false);
    public final Runnable runnable;
    public final Runnable fallback;


    public OnceRunnable(Runnable runnable, Runnable fallback) {
        this.runnable = runnable;
        this.fallback = fallback;
    }


    public final void runFallback() {
        if (!ran.compareAndSet(false, true)) {
            return;
        }
        fallback.run();
    }

    @Override
    public final void run() {
        if (!ran.compareAndSet(false, true)) {
            return;
        }
        runnable.run();
    }

}
