package unnamed;

import android.content.Context;

import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.Y;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runnable that forwards its two arguments to one of several calls, chosen by {@link #kind}.
 */
public final class CallbackRunnable2 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Target and argument must have the types the chosen kind expects. Otherwise run() throws
     * ClassCastException.
     */
    public CallbackRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((com.tapsdk.tapad.i) target).a((Y) argument);
                break;
            case 1:
                com.tapsdk.tapad.i.b((TapAdNative.BannerAdListener) target, (Context) argument);
                break;
            case 2:
                com.tapsdk.tapad.group.j0.a((com.tapsdk.tapad.group.g0) target, (Map) argument);
                break;
            case 3:
                ((com.tapsdk.tapad.internal.k0) target).a((String) argument);
                break;
            case 4:
                com.tapsdk.tapad.internal.ionia.l.b((Runnable) target, (String) argument);
                break;
            case 5:
                com.tapsdk.tapad.internal.runtime.plugin.l.a((com.tapsdk.tapad.internal.runtime.plugin.j) target,
                        (MRAIDWebView) argument);
                break;
            case 6:
                ((com.tapsdk.tapad.internal.selfrender.l) target).c((String) argument);
                break;
            case 7:
                ((com.tapsdk.tapad.internal.ionia.l) target).b((Context) argument);
                break;
            case 8:
                ((com.tapsdk.tapad.internal.runtime.fallback.l) target).a((byte[]) argument);
                break;
            case 9:
                com.tapsdk.tapad.internal.runtime.m0.a((JSONObject) target, (com.tapsdk.tapad.internal.runtime.l0) argument);
                break;
            case 10:
                com.tapsdk.tapad.internal.m0.b((Callback) target, (String) argument);
                break;
            case 11:
                ((com.tapsdk.tapad.internal.selfrender.o) target).a((String) argument);
                break;
            case 12:
                ((com.tapsdk.tapad.internal.selfrender.o) target).c((com.tapsdk.tapad.internal.selfrender.b) argument);
                break;
            case 13:
                ((com.tapsdk.tapad.group.s) target).a((List) argument);
                break;
            // Kinds 14 and above, and negatives, land here and need a Throwable argument.
            default:
                ((com.tapsdk.tapad.group.t) target).a((Throwable) argument);
                break;
        }
    }
}
