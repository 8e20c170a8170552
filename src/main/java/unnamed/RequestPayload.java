/*
 * Holds one script-side call: a method name and its JSON argument text, parsed into a JSON array
 * whose callback handles are collected into a path-to-id map. When parsing yields an array, a
 * dispatcher is built over that array, the sender and the map. If any handles were found, a
 * cleanup action for all their ids is registered with the recycling monitor and tied to the
 * dispatcher's lifetime through a phantom reference.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;

public final class RequestPayload {
    public final String method;
    public final String jsonText;
    /** The callback handles found in the arguments, by path ("0.success" ...). */
    public final LinkedHashMap<String, Long> valueMap;
    /**
     * Not public, so that Kotlin callers' param.element reads getElement(), the first argument.
     */
    final JsonArray element;
    public final Lazy elementValue;
    /** Answers the script side's callbacks; null when the arguments hold no JSON array. */
    public final CallbackDispatcher2 parsedResult;

    public RequestPayload(String method, String jsonText, JsonSender sender, ReferenceCleanupWorker referenceRecyclingMonitor) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(referenceRecyclingMonitor, "referenceRecyclingMonitor");
        this.method = method;
        this.jsonText = jsonText;
        LinkedHashMap map = new LinkedHashMap();
        this.valueMap = map;
        CallbackDispatcher2 dispatcher = null;
        Object parsed;
        // Text that fails to parse, or parses to something other than an array, becomes a failure
        // value, leaving element null and no dispatcher; null text ends up the same way.
        if (jsonText != null) {
            try {
                JsonArray parsedArray = JsonParser.parseString(jsonText).getAsJsonArray();
                HostBridge.flattenJsonLeaves(parsedArray, map, "", null);
                parsed = parsedArray;
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
        } else {
            parsed = null;
        }
        this.element = (JsonArray) (parsed instanceof Failure ? null : parsed);
        this.elementValue = LazyKt.lazy(new JsonArrayGetter(this, 0));
        LazyKt.lazy(new JsonArrayGetter(this, 1));
        JsonArray root = this.element;
        if (root != null) {
            dispatcher = new CallbackDispatcher2(root, sender, map);
            if (!map.isEmpty()) {
                JsonArray ids = new JsonArray();
                // Every collected handle id goes into one array, so a single cleanup covers all
                // callbacks of this call; with no handles, nothing is registered.
                Iterator it = map.values().iterator();
                while (it.hasNext()) {
                    long value = ((Number) it.next()).longValue();
                    JsonPrimitive jsonPrimitive = new JsonPrimitive(Long.valueOf(value));
                    ids.add(jsonPrimitive);
                }
                UiActionLambda cleanup = new UiActionLambda(0, ids, sender);
                // the cleanup is keyed by a phantom reference to the dispatcher
                PhantomReference phantomReference = new PhantomReference(dispatcher, (ReferenceQueue) referenceRecyclingMonitor.queue);
                // The monitor's thread reads and removes entries under the same lock.
                ReentrantLock lock = (ReentrantLock) referenceRecyclingMonitor.payload;
                lock.lock();
                // Storing the phantom reference as a map key keeps it reachable; an unreachable
                // reference object would itself be collected and never enqueued.
                try {
                    ((LinkedHashMap) referenceRecyclingMonitor.map).put(phantomReference, cleanup);
                } finally {
                    lock.unlock();
                }
            }
        }
        this.parsedResult = dispatcher;
    }

    /**
     * Returns the value held by elementValue, which Kotlin's lazy computes on first access and
     * reuses afterwards.
     */
    public final JsonElement getElement() {
        return (JsonElement) this.elementValue.getValue();
    }
}
