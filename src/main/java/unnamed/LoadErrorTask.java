package unnamed;

import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

/**
 * Runnable of several call sites, picked by kind. Kind 4 fails a bundle module load with its
 * cause, on the main thread. Kind 17 starts watching a shown ad's window, 20 registers a loaded
 * adapter initializer, 22 sends a loss notice and 23 hands a provider notice to the adapter. Kind 11
 * is the OAID fetch's AIDL fallback, 15 a web page download's prepared task, 19 an ad view's
 * touch for the security module.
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
                ((com.tapsdk.tapad.group.config.AdapterInitCoordinator) first).registerInitializer(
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
            case 11:
                // The MSA SDK's reflection answer did not come in time: the AIDL fallback runs.
                com.tapsdk.tapad.oaid.impl.MsaImpl.runAidlFallback((com.tapsdk.tapad.oaid.impl.MsaImpl) first,
                        (com.tapsdk.tapad.oaid.impl.OaidRequest) second, (java.util.concurrent.atomic.AtomicBoolean) third,
                        (com.tapsdk.tapad.oaid.impl.OaidCallbackHandler) fourth);
                return;
            case 15:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController) first).onDownloadReady(
                        (com.tapsdk.tapad.internal.runtime.plugin.download.TaskInfo) second,
                        (com.tapsdk.tapad.internal.runtime.download.DownloadRequest) third, (java.io.File) fourth);
                return;
            case 19: {
                // The touch copy IoniaManager.onInteract made is recycled once recorded.
                android.view.MotionEvent event = (android.view.MotionEvent) fourth;
                try {
                    ((com.tapsdk.tapad.internal.ionia.IoniaManager) first).handleTouch((String) second, (String) third, event);
                } finally {
                    event.recycle();
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown task kind " + kind);
        }
    }
}
