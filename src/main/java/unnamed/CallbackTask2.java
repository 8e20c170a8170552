/*
 * Runnable that defers one of several unrelated callbacks. The constructor stores a target object
 * and an integer kind, and run() casts target to the type that kind selects and makes a single
 * call on it. A target whose type does not match its kind fails with ClassCastException when run.
 */
package unnamed;

import android.webkit.WebView;

import com.tapsdk.tapad.group.DirichletSdk;

public final class CallbackTask2 implements Runnable {
    public final Object target;
    public final int kind;

    public CallbackTask2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 1, 4 and 9 through 12 have their own branches; every other kind, including 0,
        // treats target as an express feed ad and notifies it closed.
        switch (this.kind) {
            case 1:
                ((com.tapsdk.tapad.group.ads.ActivityWindowWatcher) this.target).detachFromManager();
                return;
            case 4:
                com.tapsdk.tapad.group.DirichletAdNativeImpl.failSaturated((com.tapsdk.tapad.internal.AdFailureCallback) this.target);
                return;
            case 9:
                ((com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer) this.target).start();
                return;
            case 10:
                ((DirichletSdk.InitListener) this.target).onInitSuccess();
                return;
            case 11:
                com.tapsdk.tapad.internal.runtime.AssetLoader.destroyView((WebView[]) this.target);
                return;
            case 12:
                ((com.tapsdk.tapad.group.InitSession) this.target).onTimeout();
                return;
            default:
                ((com.tapsdk.tapad.group.ads.ExpressFeedAdImpl) this.target).notifyAdClosed();
                return;
        }
    }
}
