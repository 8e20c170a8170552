package unnamed;

import android.media.AudioManager;
import android.util.Log;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The members of the Themis helper that CoreUtils, ThemisLoader and SCELoadManager call (the whole
 * helper waits in pending on its UI providers and the Themis SDK).
 */
public abstract class ThemisSdkUtils {
    public static boolean debugLogEnabled;
    // Set once by MultiTask kind 3 before it opens its latch.
    public static AudioManager audioManager;
    // The SCE loader provider class that SCELoadManager instantiates.
    public static Class themisClassAlt;

    /**
     * Logs only after enableDebugLogIfDebuggable has turned logging on.
     */
    public static void logError(String message) {
        if (debugLogEnabled) Log.e("Themis.java", message);
    }

    public static void logInfo(String message) {
        if (debugLogEnabled) Log.i("Themis.java", message);
    }

    /**
     * A scope of its own on the IO dispatcher; a supervisor job keeps one failed task from
     * cancelling the others.
     */
    /** A scope over the given context (dispatcher, job, exception handler). */
    public static CoroutineScope wrapWithScope(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    public static CoroutineScope createIoScope() {
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }

    public static void cancelScope(CoroutineScope scope) {
        // Throws when the scope has no job. Scopes built by wrapWithScope always have one.
        CoroutineScopeKt.cancel(scope, null);
    }

    public static boolean isScopeActive(CoroutineScope scope) {
        // A scope without a job counts as active.
        return CoroutineScopeKt.isActive(scope);
    }
}
