/*
 * Kotlin function that reports its fixed string and float to the LiteGameCallback it is invoked
 * with; the cast runs before the null check, so an argument of the wrong type fails with
 * ClassCastException first.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StringFloatApplier implements Function1 {
    public final String str;
    public final float value;

    public StringFloatApplier(String str, float value) {
        this.str = str;
        this.value = value;
    }

    @Override
    public final Object invoke(Object arg) {
        // Forwards the stored pair to the callback. The result is always Unit.INSTANCE.
        LiteGameCallback cb = (LiteGameCallback) arg;
        Intrinsics.checkNotNullParameter(cb, "it");
        cb.onProgress(this.str, this.value);
        return kotlin.Unit.INSTANCE;
    }
}
