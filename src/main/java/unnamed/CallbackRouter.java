package unnamed;

// Forwards the callback to the target selected by kind.
public final class CallbackRouter implements com.tapsdk.tapad.internal.runtime.CoreCallbackReceiver {
    public final int kind;
    public final Object target;

    public CallbackRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void deliver(String str, String str2) {
        // kind picks the target type, and target must have that type or a ClassCastException is
        // thrown. Kinds other than 1, 3 and 5 go to the splash renderer. Kind 1 posts the event to the main thread first.
        switch (kind) {
            case 1: ((com.tapsdk.tapad.group.ads.RewardExitGuard) target).postJsEvent(str, str2); return;
            case 3: ((com.tapsdk.tapad.internal.PageCacheInterstitial) target).handleEvent(str, str2); return;
            case 5: ((com.tapsdk.tapad.internal.RewardAdController) target).onWasmEvent(str, str2); return;
            default: ((com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer) target).onHostEvent(str, str2); return;
        }
    }
}
