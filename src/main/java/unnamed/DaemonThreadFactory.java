/*
 * ThreadFactory whose mode picks how threads are made: modes 0 and 1 both pass the runnable and
 * source, as a String, to CodeUtils.newDaemonThread with true, while any other mode passes source,
 * as an AtomicInteger, to AssetLoader.newThread.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class DaemonThreadFactory implements ThreadFactory {
    public final int mode;
    public final Serializable source;

    /**
     * source must fit the mode, or newThread fails with ClassCastException.
     */
    public DaemonThreadFactory(int mode, Serializable source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch(this.mode) {
            case 0:
                return CodeUtils.newDaemonThread(runnable, (String)this.source, true);
            case 1:
                return CodeUtils.newDaemonThread(runnable, (String)this.source, true);
            default:
                return com.tapsdk.tapad.internal.runtime.AssetLoader.newThread((AtomicInteger)this.source, runnable);
        }
    }
}
