/*
 * Supplies a value chosen by kind on each invoke: a list from another function with a fallback, a
 * fixed list, the "games" JSON object from a snapshot, or a string read from a crash host. The
 * source object must have the type the chosen kind casts it to.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public final class LazyValueSupplier implements NoArgFunction {
    public final int kind;
    public final Object source;

    public LazyValueSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                NoArgFunction getter = (NoArgFunction) source;
                List list;
                try {
                    // Lets the compiler accept the catch below.
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    list = (List) getter.invoke();
                } catch (SSLPeerUnverifiedException e) {
                    list = Dispatcher2.a;
                }
                return list;
            }
            case 1:
                return (List) source;
            case 2: {
                HostBridge2 bridge = (HostBridge2) this.source;
                Object feHostSnapshotAssets;
                try {
                    // A thrown error is turned into a value by j04.m and not rethrown; an x43
                    // result becomes null, as does a missing "games" key through optJSONObject.
                    feHostSnapshotAssets = ErrorFactory.S((Context) bridge.a).c().optJSONObject("games");
                } catch (Throwable e) {
                    feHostSnapshotAssets = j04.m(e);
                }
                return (JSONObject) (feHostSnapshotAssets instanceof x43 ? null : feHostSnapshotAssets);
            }
            default: {
                NativeBridge nativeBridge = (NativeBridge) source;
                Object lock = nativeBridge.M;
                // The empty string is returned while nativeBridge.O is true, read under the lock
                // nativeBridge.M, and ensureCrashHost is not called then.
                synchronized (lock) {
                    if (nativeBridge.O) {
                        return "";
                    }
                }
                com.taptap.lite.host.i crashHost = nativeBridge.ensureCrashHost();
                String value;
                // Without a crash host the value is empty; otherwise the analytics client, when it
                // is set, is passed to the host before v() is read.
                if (crashHost == null) {
                    value = "";
                } else {
                    AnalyticsClient crashAnalytics = nativeBridge.s;
                    if (crashAnalytics != null) {
                        crashHost.j(crashAnalytics);
                    }
                    value = crashHost.v();
                }
                return value;
            }
        }
    }
}
