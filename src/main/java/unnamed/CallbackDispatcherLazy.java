package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The callback handles a dispatcher answers through, looked up once from the request's handle
 * map. Index 0 is the call's "complete" handle, which reportError answers every result on (the
 * APM trace pairs a call with its end by the same handle); any other index is its "success"
 * handle. A missing handle gives 0, which dispatchCallback skips.
 */
public final class CallbackDispatcherLazy extends Lambda implements Function0 {

    public final CallbackDispatcher2 dispatcher;
    public final int index;

    public CallbackDispatcherLazy(CallbackDispatcher2 dispatcher, int index) {
        super(0);
        this.dispatcher = dispatcher;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        String key = index == 0 ? "complete" : "success";
        Object handle = dispatcher.handlers.get("0." + key);
        if (handle == null) {
            handle = dispatcher.handlers.get(key);
        }
        return handle != null ? Long.valueOf(((Number) handle).longValue()) : Long.valueOf(0L);
    }
}
