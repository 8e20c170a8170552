package unnamed;

import kotlinx.coroutines.CoroutineScope;

/**
 * Holds one fixed context and returns it unchanged. The text form is
 * CoroutineScope(coroutineContext=...).
 */
public final class ContextScope implements CoroutineScope {
    public final ScopeContext context;

    public ContextScope(ScopeContext context) {
        this.context = context;
    }

    @Override
    public final ScopeContext getContext3() {
        return context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + context + ")";
    }
}
