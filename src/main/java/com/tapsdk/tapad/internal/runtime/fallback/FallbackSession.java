/*
 * Runs one slot's presentation as a state machine driven by FallbackPresentationRuntime. Each
 * result carries a status that sets the state and a list of steps that schedule a timed follow-up,
 * render through the FallbackRenderer, or terminate. The post methods queue tasks on the main
 * dispatcher and swallow dispatch failures. The apply methods check the state and the finished
 * flag before asking the runtime for the next result. An epoch counter, bumped on each reschedule
 * and on termination, lets queued epoch tasks detect that they are stale.
 */
package com.tapsdk.tapad.internal.runtime.fallback;

import android.os.SystemClock;

import com.tapsdk.tapad.internal.IntEnums;

import unnamed.CallbackRunnable2;
import unnamed.EpochTask;

/**
 * Drives the fallback presentation state machine for one slot.
 */
public final class FallbackSession {
    private static final int IDLE = 1;
    private static final int RENDERING = 2;
    private static final int DESTROYED = 3;

    public final int sessionId;
    public final int slotId;
    public final FallbackRenderer renderer;
    public final EventSink eventSink;
    public final MainDispatcher mainDispatcher;
    public final Scheduler scheduler;
    public volatile int state = IDLE;
    /**
     * applyDeferred compares this against the epoch carried by its task; a mismatch means a newer
     * schedule or a termination has happened since the task was queued.
     */
    public long epoch;
    public Cancellable pendingCancel;
    public long startedAtMs;
    /**
     * Guards release so the dismiss command is sent at most once; terminate with code 6 sets it
     * without sending anything.
     */
    public boolean stopRequested;
    public boolean cleanedUp;
    /**
     * applyDeferred, applyPayload, applyRefresh and pollPresentation return early once this is
     * true; applyClose instead reruns the guarded cleanup.
     */
    public boolean finished;

    public FallbackSession(
            int sessionId,
            int slotId,
            FallbackRenderer renderer,
            EventSink eventSink,
            FallbackPolicy ignored,
            MainDispatcher mainDispatcher,
            Scheduler scheduler
    ) {
        if (sessionId <= 0
                || slotId <= 0
                || eventSink == null
                || mainDispatcher == null
                || scheduler == null) {
            throw new IllegalArgumentException("invalid fallback dependencies");
        }
        this.sessionId = sessionId;
        this.slotId = slotId;
        this.renderer = renderer;
        this.eventSink = eventSink;
        this.mainDispatcher = mainDispatcher;
        this.scheduler = scheduler;
    }

    public final void terminate(int close) {
        if (finished) {
            return;
        }
        // The flags and the epoch are updated before any callback runs, so a reentrant terminate
        // or a stale epoch task returns at once.
        finished = true;
        state = DESTROYED;
        epoch++;
        Cancellable cancellable = pendingCancel;
        pendingCancel = null;
        if (cancellable != null) {
            // Each teardown step swallows runtime exceptions, so a failure in one step still lets
            // the renderer clear, the dismiss and the termination event go ahead.
            try {
                cancellable.cancel();
            } catch (RuntimeException ignored) {
            }
        }
        if (!cleanedUp) {
            cleanedUp = true;
            try {
                renderer.clear();
            } catch (RuntimeException ignored) {
            }
        }
        // Code 6 marks the stop as requested without dispatching a dismiss; every other code sends
        // the dismiss through release.
        if (close == 6) {
            stopRequested = true;
        } else {
            release();
        }
        try {
            eventSink.onEvent(new TerminationEvent(close));
        } catch (RuntimeException ignored) {
        }
    }

    public final void applyPresentation(PresentationResult result) {
        int status = result.status;
        int nextState;
        // Status 0, 1 and 2 map to IDLE, RENDERING and DESTROYED; any other status terminates with
        // code 5 before any step runs.
        if (status == 0) {
            nextState = IDLE;
        } else if (status == 1) {
            nextState = RENDERING;
        } else if (status == 2) {
            nextState = DESTROYED;
        } else {
            nextState = 0;
        }
        if (nextState == 0) {
            terminate(5);
            return;
        }
        state = nextState;
        // Steps run in order, and the loop stops at the first step after which the session is
        // finished.
        for (PresentationStep command : result.steps) {
            switch (command.type) {
                case 1:
                    scheduleNext(command.value);
                    break;
                case 2:
                    // Start time for the elapsed value that pollPresentation later reports.
                    startedAtMs = SystemClock.elapsedRealtime();
                    try {
                        renderer.render(command.value, new RenderCallback(this));
                    } catch (RuntimeException ignored) {
                        // A render failure does not end the session here; a reset task is queued
                        // instead.
                        postReset();
                    }
                    break;
                case 3: {
                    // Maps the supplied close code back to its termination reason, 0 if unknown.
                    int close = 0;
                    for (int suppliedClose : IntEnums.values(6)) {
                        if (CodeMapper.code(suppliedClose) == command.value) {
                            close = suppliedClose;
                            break;
                        }
                    }
                    terminate(close);
                    break;
                }
                default:
                    terminate(5);
                    return;
            }
            if (finished) {
                return;
            }
        }
    }

    public final void applyDeferred(long scheduledEpoch) {
        // Drops the task if scheduleNext or terminate has bumped the epoch since the task was
        // posted.
        if (scheduledEpoch != epoch || finished) {
            return;
        }
        try {
            applyPresentation(requestUpdate());
        } catch (FallbackDispatchException fault) {
            terminate(5);
        }
    }

    public final void applyPayload(byte[] payload) {
        // A payload is accepted only while IDLE. It is published with the wall-clock time, and a
        // result that fails isValid terminates with code 5.
        if (state != IDLE || finished) {
            return;
        }
        try {
            PresentationResult result = FallbackPresentationRuntime.publish(System.currentTimeMillis(), sessionId, slotId, payload);
            if (!FallbackPresentationRuntime.isValid(result)) {
                terminate(5);
                return;
            }
            applyPresentation(result);
        } catch (FallbackDispatchException fault) {
            terminate(5);
        }
    }

    public final void postRefresh() {
        SessionTask task = new SessionTask(this, 1);
        try {
            mainDispatcher.dispatch(task);
        } catch (RuntimeException ignored) {
        }
    }

    public final PresentationResult requestRefresh() throws FallbackDispatchException {
        return FallbackPresentationRuntime.dispatch(sessionId, slotId, 3, 0);
    }

    public final void applyRefresh() {
        if (state != RENDERING || finished) {
            return;
        }
        try {
            applyPresentation(requestRefresh());
        } catch (FallbackDispatchException fault) {
            terminate(5);
        }
    }

    public final void postClose() {
        SessionTask task = new SessionTask(this, 0);
        try {
            mainDispatcher.dispatch(task);
        } catch (RuntimeException ignored) {
        }
    }

    public final PresentationResult requestDismiss() throws FallbackDispatchException {
        return FallbackPresentationRuntime.dispatch(sessionId, slotId, 5, 0);
    }

    /**
     * When already finished, release and the renderer cleanup run again under their own guards, so
     * each still happens at most once.
     */
    public final void applyClose() {
        if (finished) {
            release();
            if (!cleanedUp) {
                cleanedUp = true;
                try {
                    renderer.clear();
                } catch (RuntimeException ignored) {
                }
            }
            return;
        }
        // In IDLE the session ends with code 6 directly, without asking the runtime to dismiss.
        if (state == IDLE) {
            terminate(6);
            return;
        }
        try {
            applyPresentation(requestDismiss());
        } catch (FallbackDispatchException fault) {
            terminate(5);
        }
    }

    public final void postReset() {
        SessionTask task = new SessionTask(this, 2);
        try {
            mainDispatcher.dispatch(task);
        } catch (RuntimeException ignored) {
        }
    }

    public final PresentationResult requestUpdate() throws FallbackDispatchException {
        return FallbackPresentationRuntime.dispatch(sessionId, slotId, 4, 0);
    }

    public final void postDeferred(long scheduledEpoch) {
        EpochTask task = new EpochTask(this, scheduledEpoch, 0);
        try {
            mainDispatcher.dispatch(task);
        } catch (RuntimeException ignored) {
        }
    }

    public final void scheduleDeferred(long scheduledEpoch) {
        applyDeferred(scheduledEpoch);
    }

    public final void postPayload(byte[] payload) {
        // Copies the bytes so that later changes to the caller's array do not reach the queued
        // task.
        final byte[] snapshot = payload.clone();
        CallbackRunnable2 task = new CallbackRunnable2(8, this, snapshot);
        try {
            mainDispatcher.dispatch(task);
        } catch (RuntimeException ignored) {
        }
    }

    public final PresentationResult requestPoll(int elapsedMs) throws FallbackDispatchException {
        return FallbackPresentationRuntime.dispatch(sessionId, slotId, 2, elapsedMs);
    }

    public final void pollPresentation() {
        if (state != RENDERING || finished) {
            return;
        }
        // A negative elapsed time is clamped to 0, and anything above Integer.MAX_VALUE is clamped
        // to that maximum; for example, 3,000,000,000 ms becomes 2,147,483,647.
        long elapsedSinceRender = SystemClock.elapsedRealtime() - startedAtMs;
        if (elapsedSinceRender < 0L) {
            elapsedSinceRender = 0L;
        }
        int elapsedMs = elapsedSinceRender > (long) Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) elapsedSinceRender;
        try {
            applyPresentation(requestPoll(elapsedMs));
        } catch (FallbackDispatchException fault) {
            terminate(5);
        }
    }

    public final void scheduleNext(int delayMs) {
        // The epoch is raised twice. The first raise moves past the epoch of any earlier task, and
        // the second becomes the new task's epoch; for example, epoch 4 becomes 6 and the new task
        // carries 6.
        epoch++;
        Cancellable cancellable = pendingCancel;
        pendingCancel = null;
        if (cancellable != null) {
            try {
                cancellable.cancel();
            } catch (RuntimeException ignored) {
            }
        }
        final long scheduledEpoch = ++epoch;
        try {
            // A null handle is treated like a thrown exception, so in either case pendingCancel
            // stays null.
            pendingCancel = scheduler.schedule(new EpochTask(this, scheduledEpoch, 1), delayMs);
            if (pendingCancel == null) {
                throw new IllegalStateException("fallback scheduler returned null");
            }
        } catch (RuntimeException ignored) {
            // Scheduling failed; recover through a main-thread dispatch instead.
            postReset();
        }
    }

    public final void release() {
        // Sends the dismiss command at most once.
        if (stopRequested) {
            return;
        }
        stopRequested = true;
        try {
            // The dismiss result is discarded, and a dispatch failure is ignored.
            requestDismiss();
        } catch (FallbackDispatchException ignored) {
        }
    }
}
