/*
 * Adapts a mapper to java.util.function.Function. apply passes its argument to the mapper, cast to
 * DismissListener, and casts the result to AtomicLong. Both values of kind take the same path, and
 * a mapper or result of another type throws ClassCastException.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public final class AtomicLongFunction implements Function {
    public final int kind;
    public final ValueFunction mapper;

    public AtomicLongFunction(int kind, ValueFunction mapper) {
        this.kind = kind;
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object object) {
        if (this.kind != 0) {
            return (AtomicLong) ((DismissListener) this.mapper).invoke(object);
        }
        return (AtomicLong) ((DismissListener) this.mapper).invoke(object);
    }
}
