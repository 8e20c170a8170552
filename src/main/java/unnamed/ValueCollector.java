/*
 * Continuation that also receives emitted values, each paired with a Function3, through collect,
 * process and dispose calls.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.coroutines.Continuation;

public interface ValueCollector extends Continuation {

    TypedComponent collectValue(Object emittedValue, Function3 timer);

    void processValue(Object emittedValue, Function3 timer);

    void dispose(Object emittedValue);
}
