package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The SCE page's auto-test arming (AutoTestPageListener): every reset bumps version, and a run stays
 * current while its generation equals it. Callers read and write the fields under this object's
 * lock.
 */
public final class AutoTestSession {
    public long version;
    public Integer cachedValue;
    public boolean flagged;

    public synchronized boolean isCurrent(AutoTestRun run) {
        return run.generation == version;
    }

    /**
     * Runs the run's step under the lock, so no reset comes between the check and the step, and
     * answers its result; a stale run's step is skipped (null).
     */
    public synchronized Object put(AutoTestRun run, Function0<?> step) {
        return isCurrent(run) ? step.invoke() : null;
    }
}
