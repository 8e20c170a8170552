/*
 * Holds one process-wide coroutine scope, built once when the class loads, that pairs a job from
 * ResourceUtils2.createDefault with the IO dispatcher so launched work runs off the main thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class CallTraceLogger {
    public static final CoroutineScope scope;

    static {
        final CompletableJob supervisorJob = ResourceUtils2.createDefault();
        scope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(supervisorJob, Dispatchers.getIO()));
    }
}
