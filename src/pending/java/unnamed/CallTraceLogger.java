package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class CallTraceLogger {
    /**
     * Shared scope on the IO dispatcher, so reports run off the caller's thread.
     */
    public static final CoroutineScope scope;

    static {
        final ParentJob supervisorJob = ResourceUtils2.createDefault();
        final jc0 dispatcher = eg0.a;
        scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(supervisorJob, Dispatchers.getIO()));
    }

    public static void reportCall(final CrossObject instance, final String tag, final String data, final RequestPayload requestPayload) {
        // Nothing is reported unless APM sampling is on, and excluded tags are skipped.
        if (BridgeUtils.apmSampled) {
            final String className = instance.getClassName();
            final ArrayList rules = TraceRules.rules;
            Intrinsics.checkNotNullParameter(className, "className");
            if (!TraceRules.excludedTags.contains(tag)) {
                for (int size = rules.size(), i = 0; i < size; ++i) {
                    final Object value = rules.get(i);
                    final StatEvent statEvent =(StatEvent)value;
                    final CharSequence label = statEvent.label;
                    // A rule matches on class name with value "*", or on the exact tag; only the
                    // first match is used.
                    if (((className.equals(label) && Intrinsics.areEqual(statEvent.value,("*"))) || tag.equals(statEvent.value)))                    {
                        final String category = statEvent.category;
                        // A matching rule without a category ends the search without reporting.
                        if (category == null) {
                            return;
                        }
                        final int l;
                        if (data != null) {
                            // Only the data length is sent, 0 when data is null.
                            l = data.length();
                        }
                        else {
                            l = 0;
                        }
                        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LaunchTaskCoroutine(category, className, tag, l, requestPayload, null));
                        break;
                    }
                }
            }
        }
    }
}
