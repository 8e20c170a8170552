/*
 * Thread factory for the network executor that delegates to GameClientScopeFactory, so each thread
 * gets the shared network thread name.
 */
package com.taptap.instantgame.net;

import java.util.concurrent.ThreadFactory;

public final class NetThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return GameClientScopeFactory.createThread(runnable);
    }
}
