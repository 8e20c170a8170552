package unnamed;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CompletableJob;

public abstract class AppScope {

    public static final ContextScope scope;


    static {
        CompletableJob job = ResourceUtils2.createDefault();
        // reads the default dispatcher so its holder is initialized first
        CoroutineDispatcher defaultDispatcher = DispatcherProvider.defaultDispatcher;
        // Scope combines the default job with the main dispatcher.
        scope = ThemisSdkUtils.wrapWithScope(ContextFactory.combine(job, Dispatchers.getMain().dispatcher));
    }
}
