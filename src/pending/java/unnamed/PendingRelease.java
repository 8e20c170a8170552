package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

/**
 * An action waiting for a runtime process to go away (keyed by its process name in
 * SceDradaBexManager.pendingReleases). It runs at most once, and never once cancelled.
 */
public final class PendingRelease {
    public final String processName;
    public final AtomicBoolean released = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicReference<Function0> action;

    public PendingRelease(String processName, Function0 action) {
        this.processName = processName;
        this.action = new AtomicReference<>(action);
    }
}
