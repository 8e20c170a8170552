/*
 * Lazy holder that runs initializer on the first getValue, stores the result and then drops the
 * initializer. ContextKeys.UNINITIALIZED marks the unset state, so null is a valid computed value.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;

public final class LazyValue2 implements Lazy, Serializable {
    public NoArgFunction initializer;
    public Object value;

    @Override
    public final boolean isInitialized() {
        return this.value != ContextKeys.UNINITIALIZED;
    }

    @Override
    public final Object getValue() {
        if (this.value == ContextKeys.UNINITIALIZED) {
            NoArgFunction NoArgFunction = this.initializer;
            Intrinsics.checkNotNull(NoArgFunction);
            this.value = NoArgFunction.invoke();
            // Clearing initializer lets whatever it captured be collected; later calls never reach
            // it because value is now set.
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public final String toString() {
        // The check comes first, so toString never runs the initializer.
        if (isInitialized()) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
