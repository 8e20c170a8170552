package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.jvm.functions.Function0;

/**
 * Mode 1 drains a reference queue. Modes 0 (a menu item's action) and 2 (a blocking coroutine) were
 * copies of AppCompat's and Room's own runnables, which those libraries run themselves.
 */
public final class ReferenceCleanupWorker implements Runnable {
    public final int mode;
    public final Object payload;
    public final Object queue;

    public Object source;
    public final Object map;

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                // Blocks on the queue. For each reference it runs the registered cleanup, if any,
                // and always drops that reference's map entry.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Reference<?> ref = ((java.lang.ref.ReferenceQueue<?>) queue).remove();
                        ReentrantLock lock = (ReentrantLock) payload;
                        Function0 clearMethod;
                        lock.lock();
                        try {
                            clearMethod = (Function0) ((LinkedHashMap) map).get(ref);
                        } finally {
                            lock.unlock();
                        }
                        if (clearMethod != null) {
                            clearMethod.invoke();
                        }
                        lock.lock();
                        try {
                            ((LinkedHashMap) map).remove(ref);
                        } finally {
                            lock.unlock();
                        }
                    } catch (InterruptedException e) {
                        // Restore the interrupted status and exit the loop
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        // A failing cleanup action must not stop the loop
                    }
                }
                return;
            }
            default:
        }
    }

    public ReferenceCleanupWorker() {
        this.mode = 1;
        this.payload = new ReentrantLock();
        this.queue = new ReferenceQueue();
        this.map = new LinkedHashMap();
    }
}
