package unnamed;

import android.os.RemoteCallbackList;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The launcher's small holders under one name, picked by kind. Kind 10 is the main process's hub
 * of the game processes' offline callbacks (MainProcessStub.callbackHub, which
 * OfflineDownloadManager.listener holds too): the registered LiteGameCallbacks and the scope their
 * events are posted on. Kind 19 discards a HostCasStore resume pair (owner the store, target the
 * entry) while the store's lock is held. The holder made from a weak reference (kind -1) keeps
 * the page a game engine was opened from (GameHandleLauncher's cacheRef, cleared when the engine
 * is released).
 */
public final class CameraManagerBase implements ValueTask {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final RemoteCallbackList<LiteGameCallback> callbackList;
    public final CoroutineScope scope;
    public Object reference;

    public CameraManagerBase(int kind) {
        this(kind, null, null);
    }

    public CameraManagerBase(WeakReference<?> reference) {
        this(-1, null, null);
        this.reference = reference;
    }

    public CameraManagerBase(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        if (kind == 10) {
            callbackList = new RemoteCallbackList<>();
            // A failed post must not cancel the ones after it.
            scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        } else {
            callbackList = null;
            scope = null;
        }
    }

    @Override
    public final Object run() {
        HostCasStore.deleteEntryFiles((HostCasStore) owner, (CasCacheEntry) target);
        return Unit.INSTANCE;
    }

    /**
     * Hands event (a function of one LiteGameCallback) to every registered callback on the hub's
     * scope, so the caller, often a download thread, does not wait for the other processes.
     */
    public final void post(Function1 event) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> {
            broadcast(event);
            return Unit.INSTANCE;
        });
    }

    /**
     * Synchronized because a RemoteCallbackList broadcast cannot be nested. A callback whose
     * process failed or died is skipped; RemoteCallbackList drops dead ones itself.
     */
    private synchronized void broadcast(Function1 event) {
        int count = callbackList.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    event.invoke(callbackList.getBroadcastItem(i));
                } catch (Exception e) {
                    AppLog.DEFAULT.e("OfflineProxyMain", "offline callback failed", e);
                }
            }
        } finally {
            callbackList.finishBroadcast();
        }
    }
}
