/*
 * Delivers at most one failure notification to a PreDownloadListener. armed starts true, and
 * notified flips from false to true through compareAndSet, so repeated or concurrent calls reach
 * onFail only once.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreDownloadNotifier {
    public final PreDownloadListener listener;
    public final AtomicBoolean armed;
    public final AtomicBoolean notified;
    public final PreDownloadListenerStub watcher;

    public PreDownloadNotifier(PreDownloadListener listener) {
        this.listener = listener;
        this.armed = new AtomicBoolean(true);
        this.notified = new AtomicBoolean(false);
        this.watcher = new PreDownloadListenerStub(this);
    }

    
    /**
     * An exception thrown by the listener is logged as "subpackage_failed" and not rethrown;
     * notified stays true, so there is no retry.
     */
    public final void notifyFailed() {
        if (this.armed.get() && this.notified.compareAndSet(false, true)) {
            GameLauncherBridge bridge = GameLauncherBridge.instance;
            try {
                this.listener.onFail();
            } catch (Exception e) {
                GameLauncherBridge.logFailure(bridge, "subpackage_failed", e);
            }
        }
    }
}
