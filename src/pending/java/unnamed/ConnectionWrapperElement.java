/*
 * Context element that carries one ConnectionWrapper under the shared static KEY, so the wrapper
 * can be added to and looked up in an ExecutionContext. Lookup, combination and key removal all
 * delegate to CommonUtils3 helpers, passing this element.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionWrapperElement implements ContextElement {
    public static final MiniAppRuntimeHelper KEY = new MiniAppRuntimeHelper(21);
    public final ConnectionWrapper connectionWrapper;

    public ConnectionWrapperElement(ConnectionWrapper connectionWrapper) {
        // A null wrapper fails here with the Kotlin intrinsic's exception, so the field is never
        // null.
        Intrinsics.checkNotNullParameter(connectionWrapper, "connectionWrapper");
        this.connectionWrapper = connectionWrapper;
    }

    @Override
    public final ExecutionContext get(ContextKey key) {
        return CommonUtils3.getElement(this, key);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        return CommonUtils3.plusContext(this, context);
    }

    @Override
    public final ContextElement minusKey(ContextKey key) {
        return CommonUtils3.removeElementKey(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return KEY;
    }

    @Override
    public final Object fold(Object obj, Function2 function2) {
        // As a single element, fold applies the function exactly once, to the initial value and
        // this element.
        return function2.invoke(obj, this);
    }
}
