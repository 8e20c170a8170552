/*
 * Measures clock time per session, capped at 120000 clock units, and uses scheduler to schedule
 * stopTask and pauseTask at points within that budget. onStateChanged drives it. When
 * TimerRules.shouldCount says no, a live run is either paused with its time kept or fully reset.
 * When it says yes, a new activeId restarts the count and a stopped timer starts a run. getElapsed
 * reads the total, and cancelTasks stops the run and cancels both actions through canceller.
 */
package unnamed;

public final class DelayedStopTimer {
    public long accumulated;
    public final TaskCanceller canceller;
    public long runStart;
    public boolean running;
    public final TimerAction stopTask = new TimerAction(this, 0);
    public final TimerAction pauseTask = new TimerAction(this, 1);
    /**
     * The activeId of the session being counted; -1 after reset.
     */
    public long trackedState = -1;
    public final FirstFrameWatchdog scheduler;
    public final FirstFrameWatchdog delayScheduler;

    public final long getElapsed() {
        if (!this.running) {
            return this.accumulated;
        }
        // A clock reading behind runStart counts as zero.
        long uptimeMillis = ((Number) ClockSource.clock.invoke()).longValue() - this.runStart;
        if (uptimeMillis < 0) {
            uptimeMillis = 0;
        }
        return this.accumulated + uptimeMillis;
    }

    public final void cancelTasks() {
        this.running = false;
        this.canceller.invoke(this.stopTask);
        this.canceller.invoke(this.pauseTask);
    }

    public final void reset() {
        cancelTasks();
        this.trackedState = -1L;
        this.accumulated = 0L;
        this.runStart = 0L;
    }

    public final void onStateChanged(boolean force, ReduceState state, boolean restart) {
        boolean finished = state.isClosed;
        ContainerPhase status = state.phase;
        long sessionId = state.activeId;
        if (!TimerRules.shouldCount(force, state)) {
            if (this.running) {
                // Same running session: keep the elapsed time and pause
                if (!force && status == ContainerPhase.RUNNING && !finished && sessionId == this.trackedState) {
                    this.accumulated = getElapsed();
                    cancelTasks();
                    return;
                }
                reset();
                return;
            }
            // A paused total survives only an unforced, running, open state of the same session;
            // anything else clears it.
            if (force || status != ContainerPhase.RUNNING || finished || sessionId != this.trackedState) {
                reset();
            }
            return;
        }
        if (sessionId != this.trackedState) {
            // cancelTasks clears running, so the block below starts a fresh run instead of folding
            // in the old session's time.
            cancelTasks();
            this.trackedState = sessionId;
            this.accumulated = 0L;
        }
        if (!this.running || restart) {
            long now = ((Number) ClockSource.clock.invoke()).longValue();
            // Only a restart reaches here while running; the live run is folded into accumulated,
            // capped at 120000.
            if (this.running) {
                long delta = now - this.runStart;
                long total = this.accumulated + (delta < 0L ? 0L : delta);
                this.accumulated = total > 120000L ? 120000L : total;
            }
            this.runStart = now;
            long remaining = 120000L - this.accumulated;
            if (remaining < 0L) {
                remaining = 0L;
            }
            cancelTasks();
            this.running = true;
            if (remaining <= 0L) {
                this.scheduler.invoke(this.pauseTask, 0L);
                return;
            }
            // Example: accumulated 30000 gives remaining 90000, so stopTask fires at 65000 and
            // pauseTask at 90000. With accumulated 70000 only pauseTask is scheduled, at 50000.
            if (65000L < remaining) {
                this.scheduler.invoke(this.stopTask, 65000L);
            }
            this.scheduler.invoke(this.pauseTask, remaining);
        }
    }

    public DelayedStopTimer(FirstFrameWatchdog firstFrameWatchdog, TaskCanceller taskCanceller, FirstFrameWatchdog firstFrameWatchdog2) {
        this.scheduler = firstFrameWatchdog;
        this.canceller = taskCanceller;
        this.delayScheduler = firstFrameWatchdog2;
    }
}
