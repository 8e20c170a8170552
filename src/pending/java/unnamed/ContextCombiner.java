/*
 * Combines an accumulated value with one element as a step of a fold. It first removes any entry
 * with the element's key from the accumulator. It then rebuilds the result from z00 pairs so that
 * the entry found under wn2.e, if there is one, comes first.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ContextCombiner implements gy0 {
    public ContextCombiner() {
    }

    @Override
    public final Object invoke(Object first, Object second) {
        f60 acc = (f60) first;
        d60 element = (d60) second;
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        f60 remaining = acc.F(element.getKey());
        om0 instance = om0.a;
        // If nothing is left after the removal, the result is the element alone, with no z00
        // wrapper.
        if (remaining == instance) {
            return element;
        } else {
            wn2 key = wn2.e;
            final p50 continuationInterceptor = (p50) remaining.a0(key);
            if (continuationInterceptor == null) {
                return new z00(element, remaining);
            } else {
                // If the wn2.e entry was the only thing left, the result pairs it with the
                // element; otherwise the element and the remainder are nested inside the pair.
                f60 minusKey = remaining.F(key);
                if (minusKey == instance) {
                    return new z00(continuationInterceptor, element);
                } else {
                    return new z00(continuationInterceptor, new z00(element, minusKey));
                }
            }
        }

    }
}
