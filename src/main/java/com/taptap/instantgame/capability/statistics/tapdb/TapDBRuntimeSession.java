/*
 * Tracks one runtime's event counter, ids, foreground state and accumulated play time.
 * beginForeground starts a timer only when a user id is set, checkpoint folds the elapsed time
 * into durationMillis and restarts the timer, and endForeground takes a final checkpoint. The
 * duration is later taken out in whole seconds, leaving any sub-second remainder. snapshot and
 * restore cover every mutable field except the device_login flag, which lets callers undo a set of
 * changes. Each method that reads or changes mutable state is synchronized on the instance.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mutable counters and state for one TapDB runtime session.
 */
public final class TapDBRuntimeSession {
    private final TapDBRuntimeDescriptor descriptor;
    private long eventIndex;
    private String taptapId;
    private long durationMillis;
    private boolean foreground;
    private Long foregroundStartedAt;
    private String userId;
    private boolean deviceLoginWasQueued;

    public TapDBRuntimeSession(TapDBRuntimeDescriptor descriptor,
                               long eventIndex,
                               long durationMillis,
                               boolean deviceLoginWasQueued) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        this.descriptor = descriptor;
        this.eventIndex = eventIndex;
        this.userId = TapDBEventValidator.INSTANCE.normalizedUserId(descriptor.getUserId());
        this.taptapId = TapDBEventValidator.INSTANCE.normalizedTapTapId(descriptor.getTaptapId());
        // A negative stored duration becomes 0, and a duration is kept only when there is a user
        // id, because checkpoint counts time only for a known user.
        Long clampedDuration = Long.valueOf(durationMillis < 0 ? 0L : durationMillis);
        Long restoredDuration = this.userId != null ? clampedDuration : null;
        this.durationMillis = restoredDuration != null ? restoredDuration.longValue() : 0L;
        this.deviceLoginWasQueued = deviceLoginWasQueued;
    }

    // Applies the Kotlin default arguments selected by the mask.
    public TapDBRuntimeSession(TapDBRuntimeDescriptor descriptor,
                               long eventIndex,
                               long durationMillis,
                               boolean deviceLoginWasQueued,
                               int defaultsMask,
                               DefaultConstructorMarker marker) {
        // Mask bits 2, 4 and 8 select the defaults for eventIndex, durationMillis and
        // deviceLoginWasQueued. For example, mask 6 starts both counters at 0.
        this(descriptor,
            (defaultsMask & 2) != 0 ? 0L : eventIndex,
            (defaultsMask & 4) != 0 ? 0L : durationMillis,
            (defaultsMask & 8) != 0 ? false : deviceLoginWasQueued);
    }

    public final TapDBRuntimeDescriptor getDescriptor() {
        return this.descriptor;
    }

    public synchronized void beginForeground(long timestamp) {
        this.foreground = true;
        // Without a user id the timer does not start, and a repeat call does not reset a timer
        // that is already running.
        if (this.userId != null && this.foregroundStartedAt == null) {
            this.foregroundStartedAt = Long.valueOf(timestamp);
        }
    }

    public synchronized long checkpoint(long timestamp) {
        // In the background or without a user, the pending start is discarded, so that span is
        // never counted.
        if (!this.foreground || this.userId == null) {
            this.foregroundStartedAt = null;
            return this.durationMillis;
        }
        if (this.foregroundStartedAt != null) {
            long previousDuration = this.durationMillis;
            // For example, a start at 10,000 and a checkpoint at 12,500 add 2,500 ms and restart
            // the timer at 12,500. A clock that moved backwards adds 0.
            long elapsed = timestamp - this.foregroundStartedAt.longValue();
            if (elapsed < 0) {
                elapsed = 0;
            }
            this.durationMillis = previousDuration + elapsed;
            this.foregroundStartedAt = Long.valueOf(timestamp);
        }
        return this.durationMillis;
    }

    public synchronized Long endForeground(long timestamp) {
        // active is taken before the checkpoint. It is false only when no timer ran and no time
        // was stored, so an empty session returns null instead of 0.
        boolean active = this.foregroundStartedAt != null || this.durationMillis > 0;
        // A second endForeground returns null because foreground is already false.
        if (!this.foreground) {
            return null;
        }
        checkpoint(timestamp);
        this.foreground = false;
        this.foregroundStartedAt = null;
        return active ? Long.valueOf(this.durationMillis) : null;
    }

    public synchronized long availableDurationSeconds() {
        return this.durationMillis / 1000;
    }

    public synchronized void consumeDurationSeconds(long seconds) {
        // For example, 3,700 ms minus 3 seconds leaves 700. Negative seconds remove nothing, and
        // the result never drops below 0.
        this.durationMillis -= (seconds < 0 ? 0L : seconds) * 1000L;
        if (this.durationMillis < 0) {
            this.durationMillis = 0L;
        }
    }

    public synchronized void clearDuration() {
        this.durationMillis = 0L;
    }

    public synchronized long drainDurationSeconds() {
        // Only whole seconds leave: 3,700 ms drains 3 and keeps 700 for a later call.
        long seconds = availableDurationSeconds();
        consumeDurationSeconds(seconds);
        return seconds;
    }

    public synchronized void updateTapTapId(String taptapId) {
        this.taptapId = TapDBEventValidator.INSTANCE.normalizedTapTapId(taptapId);
    }

    public synchronized boolean updateUserId(String userId) {
        String normalized = TapDBEventValidator.INSTANCE.normalizedUserId(userId);
        // Returns false when nothing changes. Clearing the user stops the running timer but keeps
        // the duration already stored.
        if (Intrinsics.areEqual(normalized, this.userId)) return false;
        this.userId = normalized;
        if (normalized == null) {
            this.foregroundStartedAt = null;
        }
        return true;
    }

    public synchronized boolean takeDeviceLoginRequired() {
        // Returns true only the first time, so device_login is required once per session and stays
        // done across later calls.
        if (this.deviceLoginWasQueued) return false;
        this.deviceLoginWasQueued = true;
        return true;
    }

    /** Whether this session's device_login was queued already (kept with the runtime row). */
    public synchronized boolean isDeviceLoginQueued() {
        return this.deviceLoginWasQueued;
    }

    public synchronized long currentEventIndex() {
        return this.eventIndex;
    }

    public synchronized long currentDurationMillis() {
        return this.durationMillis;
    }

    public synchronized String currentUserId() {
        return this.userId;
    }

    public synchronized String currentTapTapId() {
        return this.taptapId;
    }

    public synchronized long nextEventIndex() {
        // The counter is incremented before it is returned, so the first index handed out from 0
        // is 1.
        return ++this.eventIndex;
    }

    public synchronized void rollbackLastEventIndex() {
        // The counter stops at 0, so it never becomes negative.
        if (this.eventIndex > 0) {
            this.eventIndex--;
        }
    }

    public synchronized TapDBRuntimeSnapshot snapshot() {
        return new TapDBRuntimeSnapshot(
            this.eventIndex,
            this.durationMillis,
            this.foreground,
            this.foregroundStartedAt,
            this.userId,
            this.taptapId
        );
    }

    public synchronized void restore(TapDBRuntimeSnapshot snapshot) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        // The device_login flag is not in the snapshot and keeps its current value.
        this.eventIndex = snapshot.getEventIndex();
        this.durationMillis = snapshot.getDurationMillis();
        this.foreground = snapshot.getForeground();
        this.foregroundStartedAt = snapshot.getForegroundStartedAt();
        this.userId = snapshot.getUserId();
        this.taptapId = snapshot.getTaptapId();
    }
}
