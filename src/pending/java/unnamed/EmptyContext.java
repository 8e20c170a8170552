/*
 * A singleton coroutine context that is also its own key. get, plus and minusKey delegate to
 * ContextFactory with this instance, and fold applies the operation once, with this context as the
 * element.
 */
package unnamed;

public final class EmptyContext implements CoroutineContext, ContextKey {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public CoroutineContext get(ContextKey key) {
        return ContextFactory.get(this, key);
    }

    @Override
    public ContextSet plus(ContextSet context) {
        return ContextFactory.plus(this, context);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextSet minusKey(ContextKey key) {
        return ContextFactory.minusKey(this, key);
    }

    @Override
    public ContextKey getKey() {
        return this;
    }
}
