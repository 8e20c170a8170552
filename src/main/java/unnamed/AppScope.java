/*
 * Builds one shared coroutine scope at class load, from a fresh job combined with the main
 * thread's immediate dispatcher.
 */
package unnamed;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.internal.ContextScope;

public abstract class AppScope {

    public static final ContextScope scope;


    static {
        CompletableJob job = ResourceUtils2.createDefault();
        // reads the default dispatcher so its holder is initialized first
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        // The combined context is wrapped and cast to ContextScope, so the wrapper's result must
        // have that type or class initialization fails.
        scope = (ContextScope) ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(job, Dispatchers.getMain().getImmediate()));
    }
}
