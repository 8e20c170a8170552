/*
 * Creates threads in one of four styles chosen by kind.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory2 implements ThreadFactory
{
    public final int kind;
    /**
     * A String thread name for kinds 0 to 2 and an AtomicInteger counter otherwise; any other type
     * throws ClassCastException in newThread.
     */
    public final Serializable name;

    public NamedThreadFactory2(int kind, Serializable name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable)
    {
        // Any kind above 2 gives daemon threads named lite-themis-1, lite-themis-2 and so on,
        // counted through the shared AtomicInteger.
        switch (this.kind) {
            case 0:
                return CodeUtils.newDaemonThread(runnable, (String) this.name, true);
            case 1: {
                String threadName = (String) this.name;
                Thread thread = new Thread(runnable, threadName);
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
            case 2: {
                String threadName = (String) this.name;
                return new Thread(runnable, threadName);
            }
            default: {
                AtomicInteger counter = (AtomicInteger) this.name;
                Thread thread = new Thread(runnable, "lite-themis-" + counter.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}
