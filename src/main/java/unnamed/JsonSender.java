package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.util.Log;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Sends a method call with JSON arguments to the script object bound under a handle, as the text
 * tj.onNativeCall({"handle":3,"method":"#RUN", args:[7]}). The receiving side cuts the header at
 * ", args:" and the arguments before the closing "})", so that form must be kept.
 */
public final class JsonSender {
    public static final String CALL_PREFIX = "tj.onNativeCall(";

    public final NativeCallHandler engine;

    public JsonSender(NativeCallHandler engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        this.engine = engine;
    }

    /**
     * args is a JSON array text, or null for a call without arguments. The script's return value
     * is only logged: callers that need an answer get it through a callback handle in args.
     */
    public final void send(long handle, String method, String args) {
        Intrinsics.checkNotNullParameter(method, "method");
        final String message = "{\"handle\":" + handle + ",\"method\":\"" + method + "\""
                + (args != null ? ", args:" + args + "}" : "}");
        engine.nativeCall(CALL_PREFIX + message + ")", new Function1() {
            @Override
            public Object invoke(Object result) {
                Log.v("JsonSender", message + " -> " + result);
                return null;
            }
        });
    }
}
