/*
 * Decides whether the web-game capability gate is active and records its outcomes. The on/off
 * switch is read from a global system setting. Blocked launches are counted in private shared
 * preferences and logged. The probed WebView details are saved to a preferences store the caller
 * supplies. The probe script is meant to run inside a WebView and report its findings as a JSON
 * string.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class H5CapabilityGate {
    /**
     * Package names of the WebView providers the gate recognises.
     */
    public static final Set WEBVIEW_PACKAGES = ArraysKt.toSet(new String[]{"com.google.android.webview", "com.android.chrome"});
    // Script run in a WebView that reports WebAssembly, WebGL support and the user agent as JSON.
    public static final String CAPABILITY_PROBE_SCRIPT;

    static {
        // Each check runs in its own try block, so a failing check only leaves its own field at
        // the default false or empty value instead of aborting the whole report.
        CAPABILITY_PROBE_SCRIPT = "(function () {\n  var out = {wasm: false, validate: false, webgl: false, ua: \"\"};\n"
                + "  try { out.wasm = (typeof WebAssembly === 'object' && WebAssembly !== null); } catch (e) {}\n"
                + "  try {\n    if (out.wasm && WebAssembly.validate) {\n      out.validate = WebAssembly.validate(new Uint8Array([0, 97, 115, 109, 1, 0, 0, 0]));\n"
                + "    }\n  } catch (e) {}\n  try {\n    var c = document.createElement('canvas');\n"
                + "    var g = c.getContext('webgl') || c.getContext('experimental-webgl');\n    out.webgl = !!g;\n"
                + "  } catch (e) {}\n  try { out.ua = navigator.userAgent || ''; } catch (e) {}\n"
                + "  return JSON.stringify(out);\n})()";
    }

    /**
     * Returns false only when the setting exists and equals 0. A missing setting defaults to 1,
     * and any exception while reading is turned into a failure result that maps to true. For
     * example, a stored value of 0 gives false, and a stored 5 gives true.
     */
    public static boolean isEnabled(Context context) {
        Object result;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            result = Settings.Global.getInt(context.getContentResolver(), "nsh_h5_capability_gate", 1) != 0;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Boolean bool = Boolean.TRUE;
        if (result instanceof Failure) {
            return bool;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * The counter lives in the "h5_capability_gate" preferences and survives restarts. The log
     * line carries the gate's description and the new total, for example
     * "gate_blocked:…,blocked_total=3".
     */
    public static void recordBlocked(Context context, CapabilityGate gate) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("h5_capability_gate", Context.MODE_PRIVATE);
        int i = sharedPreferences.getInt("blocked_count", 0) + 1;
        sharedPreferences.edit().putInt("blocked_count", i).apply();
        StringBuilder sb = new StringBuilder("gate_blocked:");
        sb.append(gate.describe());
        sb.append(",blocked_total=");
        sb.append(i);
        Log.w("H5CapabilityGate", sb.toString());
    }

    /**
     * Writes all five probe fields in one editor, so they are applied together; apply() saves
     * asynchronously.
     */
    public static void saveWebViewInfo(SharedPreferences sharedPreferences, CapabilityGate gate) {
        sharedPreferences.edit().putString("webview_version", gate.webViewVersion).putString("webview_package", gate.webViewPackage)
                .putBoolean("wasm", gate.wasm).putBoolean("wasm_validate", gate.wasmValidate)
                .putBoolean("webgl", gate.webgl).apply();
    }
}
