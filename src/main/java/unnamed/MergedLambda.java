package unnamed;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/** Small functions by kind: 9 is PerfReporter's clock, the elapsed realtime in ms. */
public final class MergedLambda implements Function0 {
    public final int kind;

    public MergedLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return SystemClock.elapsedRealtime();
    }
}
