package com.taptap.lite.download;

import unnamed.CoreEvent;
import unnamed.CoreUtils;
import unnamed.DownloadException;
import unnamed.PlaybackState;
import unnamed.StepCommand;
import unnamed.SubmitRequest;

/**
 * Stateful bridge to the native resource core.
 */
final class ResourceCore {
    /**
     * Zero, used as the empty outcome and as the result of a failed pick.
     */
    public static final int NONE = (int) 0L;

    public final long handle;

    static {
        CoreUtils.loadNativeLibrary("lite_game_resource_jni");
    }

    public ResourceCore(long handle) {
        this.handle = handle;
    }

    /**
     * Codes 1 to 7, 9 and 10 are named; 8, 0 and any other value fall back to "io".
     */
    public static String errorName(int code) {
        switch (code) {
            case 1:
                return "configuration";
            case 2:
                return "invalid_request";
            case 3:
                return "conflict";
            case 4:
                return "http";
            case 5:
                return "transport";
            case 6:
                return "integrity";
            case 7:
                return "size_limit";
            case 9:
                return "timeout";
            case 10:
                return "cancelled";
            default:
                return "io";
        }
    }

    public static ResourceCore create(
            int maxRunning,
            int maxWaiting,
            int retryLimit,
            int retryDelay1,
            int retryDelay2,
            int progressMillis,
            int[] timing,
            int[] retryStatuses
    ) throws DownloadException {
        // Native limits layout: slot 0 is always 1, then the caller's values in argument order,
        // then a trailing 0.
        int[] limits = {1, maxRunning, maxWaiting, retryLimit, retryDelay1, retryDelay2, progressMillis, 0};
        long handle;
        try {
            // A missing library or symbol surfaces as UnsatisfiedLinkError and is reported the
            // same way as a zero handle.
            handle = nativeCreate(limits, timing, retryStatuses);
        } catch (UnsatisfiedLinkError error) {
            throw new DownloadException(null, "configuration");
        }
        if (handle == 0L) {
            throw new DownloadException(null, "configuration");
        }
        return new ResourceCore(handle);
    }

    /**
     * The handle field is not cleared, so nothing may call this core after free.
     */
    public final void free() {
        nativeFree(handle);
    }

    public final long waiterJob(long waiter) {
        return nativeWaiterJob(handle, waiter);
    }

    public final int submit(long job, SubmitRequest request) {
        // Slot order is the native layout; reordering fields silently swaps their meaning.
        long[] values = {
                request.expectedSize,
                request.maxBytes,
                request.rangeStart,
                request.rangeEnd,
                request.timeoutMillis,
                request.priority,
                request.flags
        };
        String[] strings = {request.url, request.path, request.checksum};
        int[] outcome = {NONE};
        int error = nativeSubmit(handle, job, values, strings, outcome);
        // Returns the outcome on success, otherwise the non-zero native error; both share one int.
        return error == 0 ? outcome[0] : error;
    }

    public final int progress(long lease, long generation, long downloaded, long total) {
        return nativeProgress(handle, lease, generation, downloaded, total);
    }

    public final StepCommand step(long now, long lease) {
        long[] values = new long[11];
        String[] strings = new String[3];
        // Any non-zero status yields null, which ends the JobWorker loop for that lease.
        if (nativeStep(handle, now, lease, values, strings) != 0) {
            return null;
        }
        StepCommand command = new StepCommand();
        command.url = "";
        command.path = "";
        // Slot 1 and strings[0] are not read.
        command.action = (int) values[0];
        command.attempt = (int) values[2];
        command.statusCode = (int) values[3];
        command.offset = values[4];
        command.length = values[5];
        command.total = values[6];
        command.generation = values[7];
        command.delayMillis = values[8];
        command.deadline = values[9];
        command.limit = values[10];
        // Null strings become empty so url and path are never null.
        command.url = strings[1] == null ? "" : strings[1];
        command.path = strings[2] == null ? "" : strings[2];
        return command;
    }

    public final CoreEvent nextEvent() {
        long[] values = new long[13];
        String[] strings = new String[1];
        // Only -7 means no event; any other status still builds an event from the arrays.
        if (nativeNextEvent(handle, values, strings) == -7) {
            return null;
        }
        CoreEvent event = new CoreEvent();
        event.message = "";
        event.type = (int) values[0];
        event.state = (int) values[1];
        event.errorCode = (int) values[2];
        event.httpStatus = (int) values[3];
        event.priority = (int) values[5];
        event.jobId = values[7];
        event.downloaded = values[8];
        event.total = values[9];
        event.generation = values[11];
        event.timestamp = values[12];
        event.message = strings[0] == null ? "" : strings[0];
        return event;
    }

    public final void observe(long login, long revocation, PlaybackState event) {
        // Order is the native layout; booleans map to 1 or 0 and slot 7 is always NONE.
        long[] values = {
                event.sessionStart,
                event.position,
                event.playing ? 1L : 0L,
                event.buffering ? 1L : 0L,
                event.duration,
                event.buffered,
                event.bitrate,
                NONE,
                event.muted ? 1L : 0L,
                event.looping ? 1L : 0L,
                event.foreground ? 1L : 0L,
                event.completed ? 1L : 0L,
                event.stallCount,
                event.stallMillis,
                event.droppedFrames,
                event.width,
                event.height,
                event.volume,
                event.speedPermille,
                event.errorCount,
                event.updatedAt,
                event.fullscreen ? 1L : 0L,
                event.paused ? 1L : 0L,
                event.ended ? 1L : 0L
        };
        // The last entry is always an empty string.
        String[] nullable = {
                event.mediaId,
                event.source,
                event.format,
                event.codec,
                event.errorCode,
                event.errorMessage,
                "",
        };
        // The native status is discarded.
        nativeObserve(handle, login, revocation, values, nullable);
    }

    public final void tick(long now) {
        nativeTick(handle, now);
    }

    public final long pick(long now) {
        long[] value = new long[1];
        // A failed pick returns NONE, so a result of 0 cannot be told apart from failure.
        return nativePick(handle, now, value) == 0 ? value[0] : NONE;
    }

    public final void setPriority(int priority, long generation) {
        // The native call takes generation before priority, the reverse of this method.
        nativeSetPriority(handle, generation, priority);
    }

    public final void cancel(long generation, long lease) {
        nativeCancel(handle, generation, lease);
    }

    public final int runningCount() {
        return nativeRunningCount(handle);
    }

    public final void close(long lease) {
        nativeClose(handle, lease);
    }

    public final long[] jobLimit(long lease) {
        long[] value = new long[2];
        // Returns both slots on zero status, otherwise null.
        return nativeJobLimit(handle, lease, value) == 0 ? value : null;
    }

    public final void releaseLease(long lease) {
        nativeReleaseLease(handle, lease);
    }

    /**
     * Called as (limits, timing, retryStatuses); go by call order, not parameter names.
     */
    private static native long nativeCreate(int[] timing, int[] retryDelay1, int[] retryDelay2);

    private static native void nativeFree(long request);

    private static native long nativeWaiterJob(long request, long generation);

    private static native int nativeSubmit(long request, long lease, long[] values, String[] strings, int[] output);

    private static native int nativeStep(long request, long lease, long generation, long[] values, String[] strings);

    private static native int nativeNextEvent(long request, long[] values, String[] strings);

    private static native int nativeProgress(long request, long lease, long generation, long downloaded, long total);

    private static native int nativeObserve(long request, long lease, long generation, long[] values, String[] strings);

    private static native int nativeTick(long request, long generation);

    private static native int nativePick(long request, long generation, long[] lease);

    private static native int nativeSetPriority(long request, long lease, int priority);

    private static native int nativeCancel(long request, long lease, long generation);

    private static native int nativeRunningCount(long request);

    private static native int nativeClose(long request, long lease);

    private static native int nativeJobLimit(long request, long lease, long[] values);

    private static native int nativeReleaseLease(long request, long lease);
}
