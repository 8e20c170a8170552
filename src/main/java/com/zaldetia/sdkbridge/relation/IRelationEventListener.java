/*
 * Delivers relation events to a subclass's onRelationEvent. _init wraps the listener in a
 * RelationResultHandler, puts that handler in JavaObjectPool and writes the pool handle id into
 * the given function map under "onRelationEvent". dispatchRelationEvent takes a ResultObject,
 * reads the event type from the first argument and the payload from the second, and calls
 * onRelationEvent with them.
 */
package com.zaldetia.sdkbridge.relation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.MultiMethodCallback;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.Map;

import unnamed.RelationResultHandler;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result.Failure;

public abstract class IRelationEventListener extends MultiMethodCallback {
    @Deprecated
    public static final String EVENT_CALLBACK = "onRelationEvent";
    private static final Companion Companion = new Companion(null);

    /**
     * Keeps a reference to the handler that _init put in the pool.
     */
    private IHandleResult eventCallback;

    /**
     * eventType is never null; payloadJson is null when the second argument is missing or cannot
     * be read.
     */
    public abstract void onRelationEvent(String eventType, String payloadJson);

    @Override // com.zaldetia.sdkbridge.base.MultiMethodCallback
    public final void _init(Map<String, String> functions) {
        // The handler is stored in the field before it is registered, so the listener holds the
        // same object the pool holds.
        IHandleResult handler = new RelationResultHandler(this, 2);
        this.eventCallback = handler;
        PoolObject objPoolObj = JavaObjectPool.INSTANCE.putObject(handler);
        String handleId = null;
        if (objPoolObj != null) {
            handleId = objPoolObj.getHandleId();
        }
        // The map entry is always written, with an empty id when the pool returns no object or no
        // id.
        if (handleId == null) {
            handleId = "";
        }
        functions.put("onRelationEvent", handleId);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Public entry point that hands the result straight to the private reader.
     */
    public static void dispatchRelationEvent(IRelationEventListener iRelationEventListener, ResultObject resultObject) {
        onRelationEventResult(iRelationEventListener, resultObject);
    }

    // Reads the event type and the payload from the bridge arguments; an argument that cannot be read counts as missing.
    private static void onRelationEventResult(IRelationEventListener iRelationEventListener, ResultObject resultObject) {
        JsonArray argsArray = resultObject.getArgsArray();
        Object eventTypeValue;
        if (argsArray != null) {
            try {
                // On an empty array get(0) throws, and the catch turns that into a failure value
                // instead of an exception.
                JsonElement jsonElement = argsArray.get(0);
                if (jsonElement != null) {
                    eventTypeValue = jsonElement.getAsString();
                } else {
                    eventTypeValue = null;
                }
            } catch (Throwable throwable) {
                eventTypeValue = ResultKt.createFailure(throwable);
            }
        } else {
            eventTypeValue = null;
        }
        // Reads that threw, such as a missing first element or an object that getAsString rejects,
        // leave an Failure value. It is dropped, so eventType falls back to empty and is never null.
        String eventType = (String) (eventTypeValue instanceof Failure ? null : eventTypeValue);
        if (eventType == null) {
            eventType = "";
        }
        Object payloadValue;
        if (argsArray != null) {
            try {
                JsonElement payloadElement = argsArray.get(1);
                if (payloadElement != null) {
                    // A string primitive arrives unquoted, so "abc" gives abc; any other element
                    // arrives as its JSON text, so 5 gives "5" and {"a":1} gives "{\"a\":1}".
                    if ((payloadElement instanceof JsonPrimitive) && payloadElement.getAsJsonPrimitive().isString()) {
                        payloadValue = payloadElement.getAsString();
                    } else {
                        payloadValue = payloadElement.toString();
                    }
                } else {
                    payloadValue = null;
                }
            } catch (Throwable throwable) {
                payloadValue = ResultKt.createFailure(throwable);
            }
        } else {
            payloadValue = null;
        }
        // Unlike eventType, a failed payload read passes null, not an empty string.
        iRelationEventListener.onRelationEvent(eventType, (String) (payloadValue instanceof Failure ? null : payloadValue));
    }
}
