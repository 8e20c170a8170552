package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Small posted tasks, by kind: 8 runs a main-thread cleanup (a Function0) handed on from another
 * thread; 9 starts an H5 game's frame monitoring on the main thread; 18 (the glass damage tracker) and 19 (the tab bar's scheduleRecord) record the glass
 * bar's backdrop again on the next frame.
 */
public final class SampleRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public SampleRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((Function0) owner).invoke();
                return;
            case 9:
                H5GamePerformanceStats.INSTANCE.startFrameMonitoring((com.taptap.h5game.container.H5GameActivity) owner);
                return;
            case 18:
            case 19: {
                GlassTabBar bar = (GlassTabBar) owner;
                bar.needsRecord = true;
                bar.invalidate();
                return;
            }
            default:
                throw new IllegalStateException("SampleRunnable kind " + kind);
        }
    }
}
