/*
 * A callable whose kind keeps EventBus's static list of weak references to web-view hosts in step
 * with one host. Kind 0 unregisters the host and posts a no-host action if no live host remains.
 * Kind 1 moves the host to the end of the list and posts a frame-gate arm action. Any other kind
 * increments the host's drawn counter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewHostTask implements Function0 {
    public final int kind;
    public final GameWebViewImpl host;

    public WebViewHostTask(GameWebViewImpl gameWebViewImpl, int i) {
        this.kind = i;
        this.host = gameWebViewImpl;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ArrayList hostRefs = EventBus.listeners;
                GameWebViewImpl destroyed = this.host;
                Intrinsics.checkNotNullParameter(hostRefs, "<this>");
                // Drops every reference to the destroyed host; cleared references stay, as
                // snapshotListeners skips them.
                CollectionsKt.removeAll((List) hostRefs, ref -> ((WeakReference) ref).get() == destroyed);
                // This fires when the removal left no live host.
                if (EventBus.snapshotListeners().isEmpty()) {
                    EventBus.post(new NshActionRunner("no_host", 0));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // Re-register every host, moving this one to the end of the registry.
                ArrayList hostRefs = EventBus.listeners;
                // The snapshot must be taken before the clear below, because the rebuild reads
                // from it. For example, a list [A, B, C] with this host B becomes [A, C, B].
                ArrayList snapshot = EventBus.snapshotListeners();
                GameWebViewImpl gameWebViewImpl = this.host;
                ArrayList others = new ArrayList<>();
                int size = snapshot.size();
                for (int i = 0; i < size; i++) {
                    Object item = snapshot.get(i);
                    // This is a reference comparison, so only this exact instance is pulled out.
                    if ((GameWebViewImpl) item != gameWebViewImpl) {
                        others.add(item);
                    }
                }
                hostRefs.clear();
                int othersSize = others.size();
                for (int i = 0; i < othersSize; i++) {
                    GameWebViewImpl other = (GameWebViewImpl) others.get(i);
                    hostRefs.add(new WeakReference(other));
                }
                // The host is appended last even if it was not registered before.
                hostRefs.add(new WeakReference(gameWebViewImpl));
                EventBus.post(new FrameGateArmAction(true, "webview_create"));
                return Unit.INSTANCE;
            }
            default:
                this.host.drawn++;
                return Unit.INSTANCE;
        }
    }
}
