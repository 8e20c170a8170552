/*
 * Packs one of three deferred calls into a Runnable. The constructor stores a kind code, a target
 * and four argument slots, and run() casts them to the types that kind needs. Kind 4 removes a
 * handler callback and a network callback, and does so only once. Kind 6 starts runCallIntAsync on
 * a WasmModule. Any other kind starts a native ad load through performLoad.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.ResultCallback;
import com.taptap.lite.MainActivity;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class ActionRunnable2 implements Runnable {
    /**
     * The slots are untyped, so a slot of the wrong type for its kind fails only later, as a
     * ClassCastException inside run().
     */
    public ActionRunnable2(Object target, Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    // The work done depends on kind
    @Override
    public final void run() {
        switch (kind) {
            case 4:
                // Only the run that flips the shared flag from false to true does the teardown.
                // Any later run that shares the same flag returns at once.
                if (((AtomicBoolean) target).compareAndSet(false, true)) {
                    ((Handler) arg1).removeCallbacks((ActionRunnable2) arg2);
                    // unregisterNetworkCallback throws IllegalArgumentException when the callback
                    // is not registered. Catching it lets the teardown still end quietly.
                    try {
                        ((ConnectivityManager) arg3).unregisterNetworkCallback((NetworkStateCallback) arg4);
                        return;
                    } catch (RuntimeException unused) {
                        return;
                    }
                } else {
                    return;
                }
            case 6:
                ((WasmModule) target).runCallIntAsync((ResultCallback) arg1, (String) arg2, (Object[]) arg3, (DirichletRuntime) arg4);
                return;
            // Every other kind lands here.
            default:
                com.tapsdk.tapad.group.DirichletAdNativeImpl.performLoad((Context) target, (com.tapsdk.tapad.group.AdType) arg1,
                        (DirichletAdRequest) arg2, (JSONObject) arg3, (com.tapsdk.tapad.internal.AdFailureCallback) arg4);
                return;
        }
    }

    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
}
