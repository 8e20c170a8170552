/*
 * Lets a caller start WarmUpTarget's warm-up now or pass it to NativeBridge's low-priority runner
 * under a fixed name. I/O failures from the warm-up are swallowed.
 */
package unnamed;

import java.io.IOException;

/**
 * Phase 0 does nothing, 1 runs the warm-up, and any other value schedules a phase-1 task through
 * NativeBridge.runAtLowPriority.
 */
public final class WarmUpTask implements Runnable {

    public final int phase;

    public WarmUpTask(int phase) {
        this.phase = phase;
    }

    private final void noop() {
    }

    @Override
    public final void run() {
        switch (phase) {
            case 1:
                WarmUpTarget target = WarmUpTarget.INSTANCE;
                // getClass() on the singleton throws NullPointerException if INSTANCE is null,
                // before warmUp is reached.
                target.getClass();
                try {
                    target.warmUp();
                    break;
                } catch (IOException ignored) {
                    break;
                }
            default:
                if (phase == 0) {
                    break;
                }
                // The scheduled copy has phase 1, so it runs the warm-up instead of scheduling
                // again.
                NativeBridge.runAtLowPriority("lite.startup.ionia.warmUp", new WarmUpTask(1));
                break;
        }
    }
}
