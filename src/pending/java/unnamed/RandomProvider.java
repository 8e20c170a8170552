/*
 * Supplies the calling thread's ThreadLocalRandom as this RandomSource's Random.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import kotlin.jvm.internal.Intrinsics;

/**
 * Returns a `Random` instance.
 */
public final class RandomProvider extends RandomSource {

    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        // The Kotlin intrinsic throws if current() returns null, with a message naming that call.
        Intrinsics.checkNotNullExpressionValue(current,
                "current(...)");
        return current;
    }
}
