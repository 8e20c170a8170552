/*
 * Coroutine scope that only wraps the given CoroutineContext, returning it from
 * getCoroutineContext and showing it in toString.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class ContextScope implements CoroutineScope {
    public final CoroutineContext context;

    public ContextScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + context + ")";
    }
}
