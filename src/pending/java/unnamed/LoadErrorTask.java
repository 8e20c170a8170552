package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Runnable of several call sites, picked by kind. Kind 4 fails a bundle module load with its
 * cause, on the main thread. Kind 17 starts watching a shown ad's window, 20 registers a loaded
 * adapter initializer, 22 sends a loss notice and 23 hands a provider notice to the adapter.
 */
public final class LoadErrorTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public LoadErrorTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                DirichletRuntime.failModuleLoadWithCause((LoadCallback) first, (String) second, (String) third, (Throwable) fourth);
                return;
            case 17:
                ((com.tapsdk.tapad.group.ads.WindowWatchManager) first).startWatching(
                        (com.tapsdk.tapad.group.ads.AdData) second, (String) third, (String) fourth);
                return;
            case 20:
                ((com.tapsdk.tapad.group.config.AdapterRegistry2) first).registerInitializer(
                        (com.tapsdk.tapad.group.config.ConfigVersion) second,
                        (com.tapsdk.tapad.group.config.AdapterEntry) third,
                        (com.tapsdk.tapad.group.adapter.AdapterInitializer) fourth);
                return;
            case 22:
                com.tapsdk.tapad.group.ads.NoticeReporter.sendLossNotice((com.tapsdk.tapad.group.ads.AdData) first,
                        (org.json.JSONObject) second, (String) third, (com.tapsdk.tapad.group.AdNetworkType) fourth);
                return;
            case 23:
                com.tapsdk.tapad.group.ads.NoticeReporter.invokeAdapterSafely((com.tapsdk.tapad.group.ads.ProviderNotifier) first,
                        (org.json.JSONObject) second, (com.tapsdk.tapad.group.adapter.AdapterConsumer) third, (Runnable) fourth);
                return;
            case 7: {
                com.taptap.lite.game.LiteCloudSave owner = (com.taptap.lite.game.LiteCloudSave) first;
                FrameReader3 sessionState = (FrameReader3) second;
                CloudIdentity identity = (CloudIdentity) sessionState.state;
                if (!owner.isSameAuth(identity)
                        || !sessionState.matchesKey(owner.generation.get(), owner.currentSessionId(),
                        ShapeParser.identityKey((android.content.Context) third, identity))) {
                    ((com.taptap.lite.game.LiteCloudSaveSession) fourth).cancel();
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
