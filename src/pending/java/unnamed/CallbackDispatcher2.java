package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonArray;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

public final class CallbackDispatcher2 {
    /**
     * Shared scope on the immediate main dispatcher, so work launched from the main thread runs
     * without being reposted.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.plus(CoroutineScopeKt.MainScope(), Dispatchers.getMain().getImmediate());
    public final JsonSender host;
    public String callbackId;
    public final Map handlers;
    public final Lazy sequence;

    public CallbackDispatcher2(JsonArray jsonArray, JsonSender host, LinkedHashMap handlerMap) {
        Intrinsics.checkNotNullParameter(handlerMap, "handlerMap");
        this.host = host;
        this.handlers = handlerMap;
        this.sequence = LazyKt.lazy(new CallbackDispatcherLazy(this, 0));
        LazyKt.lazy(new CallbackDispatcherLazy(this, 1));
    }

    // Default-argument bridge: bit 1 drops num, bit 4 drops jsonBuilder.
    public static void reportError$default(CallbackDispatcher2 dispatcher, Integer num, String str, JsonBuilder jsonBuilder, int mask) {
        dispatcher.reportError((mask & 1) != 0 ? null : num, str, (mask & 4) != 0 ? null : jsonBuilder);
    }

    /**
     * Uses handler "0" and falls back to "0.0". Nothing is sent when neither key is mapped.
     */
    public final void invokeCallback(String str) {
        Long l = (Long) this.handlers.get("0");
        if (l == null) {
            l = (Long) this.handlers.get("0.0");
        }
        if (l != null) {
            long longValue = l.longValue();
            dispatchCallback(longValue, str);
        }
    }

    /**
     * Looks up the handler by name, then under the "0." prefix. A null payload is sent as the text
     * "null".
     */
    public final void invokeCallbackWithData(String str, CallbackPayload callbackPayload) {
        Long l = (Long) this.handlers.get(str);
        if (l == null) {
            l = (Long) this.handlers.get("0." + str);
        }
        if (l != null) {
            long longValue = l.longValue();
            dispatchCallback(longValue, String.valueOf(callbackPayload));
        }
    }

    /** Without data: the error (or an ok message) goes back on its own. */
    public final void reportError(Integer num, String str) {
        reportError(num, str, null);
    }

    public final void reportError(Integer num, String str, JsonBuilder jsonBuilder) {
        Intrinsics.checkNotNullParameter(str, "errMsg");
        // The error is traced only when APM sampling is on; the callback is sent either way.
        if (BridgeUtils.apmSampled) {
            BuildersKt.launch(CallTraceLogger.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LaunchBridgeCoroutine(this, num, str, null, 0));
        }
        // A caller's builder is modified in place: errMsg and errno are added to it.
        if (jsonBuilder == null) {
            jsonBuilder = new JsonBuilder(0);
        }
        jsonBuilder.putString("errMsg", str);
        if (num != null) {
            jsonBuilder.putNumber(num.intValue(), "errno");
        }
        // Errors always go to the lazily computed sequence id, with the payload wrapped in a
        // one-element JSON array.
        long longValue = ((Number) this.sequence.getValue()).longValue();
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonBuilder.json);
        dispatchCallback(longValue, jsonArray.toString());
    }

    public final void dispatchCallback(long j, String str) {
        // Ids of zero or below mean no handler, so the dispatch is skipped.
        if (j > 0) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RunTaskContinuation(this, j, str, null));
        }
    }
}
