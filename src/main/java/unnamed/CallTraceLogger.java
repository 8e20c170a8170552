package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The member of the bridge call tracer that the built callback dispatcher uses (the whole tracer
 * waits in pending on its trace rules and start recording).
 */
public abstract class CallTraceLogger {
    /**
     * Shared scope on the IO dispatcher, so reports run off the caller's thread.
     */
    public static final CoroutineScope scope;

    static {
        // A supervisor job, so one failed report does not cancel the others.
        scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }
}
