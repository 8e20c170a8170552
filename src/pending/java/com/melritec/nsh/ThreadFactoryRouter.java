/*
 * Serves as a ThreadFactory whose kind picks the creator: kind 0 uses Net.newPoolThread, kind 1
 * VideoMedia.newCacheThread, and any other kind VideoMedia.newPreloadThread, each given the task.
 */
package com.melritec.nsh;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryRouter implements ThreadFactory {
    // Selects which factory method newThread() uses.
    public final int kind;

    public ThreadFactoryRouter(int i) {
        this.kind = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                return Net.newPoolThread(runnable);
            case 1:
                return VideoMedia.newCacheThread(runnable);
            default:
                return VideoMedia.newPreloadThread(runnable);
        }
    }
}
