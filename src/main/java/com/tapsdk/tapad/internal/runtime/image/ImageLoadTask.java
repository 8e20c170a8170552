package com.tapsdk.tapad.internal.runtime.image;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/** One image load; finished is set once its callback ran or it was cancelled. */
public final class ImageLoadTask {
    public final AtomicBoolean finished = new AtomicBoolean(false);
    volatile Future<?> work;

    /** Drops the load; its callback will not run. */
    public void cancel() {
        if (finished.compareAndSet(false, true)) {
            Future<?> running = work;
            if (running != null) {
                running.cancel(true);
            }
        }
    }
}
