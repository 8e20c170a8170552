/*
 * WasmCapabilityCallback takes a JavaScript evaluation result as a string and parses it into a
 * ProbeResult holding the wasm, validate and webgl flags, which it stores in a shared
 * AtomicReference. The latch is counted down and the AdDispatch callback invoked after every
 * evaluation, so a waiting thread is released even when nothing is stored.
 */
package unnamed;

import android.webkit.ValueCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import kotlin.Result.Failure;

public final class WasmCapabilityCallback implements ValueCallback {

    public final AtomicReference result;

    public final CountDownLatch latch;

    public final AdDispatch callback;

    public WasmCapabilityCallback(AtomicReference result, CountDownLatch latch, AdDispatch callback) {
        this.result = result;
        this.latch = latch;
        this.callback = callback;
    }


    @Override
    public final void onReceiveValue(Object value) {
        Object failure;
        String str = (String) value;
        // Null, blank or literal null text skips parsing and leaves the reference unchanged.
        if (str != null && !StringUtils.isBlank(str) && !str.equals("null")) {
            String json;
            try {
                // A quoted value is a JSON string that holds the JSON object.
                if (kotlin.text.StringsKt.startsWith(str, "\"", false)) {
                    // Wrapping the quoted value as {"v":...} lets the JSON parser unescape it, so
                    // a quoted string holding {\"wasm\":true} yields {"wasm":true}.
                    json = new JSONObject("{\"v\":" + str + "}").getString("v");
                } else {
                    json = str;
                }
                JSONObject probe = new JSONObject(json);
                // A flag missing from the object reads as false.
                failure = new ProbeResult(probe.optBoolean("wasm", false), probe.optBoolean("validate", false), probe.optBoolean("webgl", false));
            } catch (Throwable e) {
                failure = kotlin.ResultKt.createFailure(e);
            }
            // A parse failure turns into null here, so only a successful probe replaces the stored
            // result.
            if (failure instanceof Failure) {
                failure = null;
            }
            ProbeResult probeResult = (ProbeResult) failure;
            if (probeResult != null) {
                this.result.set(probeResult);
            }
        }
        this.latch.countDown();
        this.callback.invoke();
    }
}
