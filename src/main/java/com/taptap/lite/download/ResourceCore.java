/*
 * Wraps one native resource-core handle and converts between Java objects and the flat long, int
 * and String arrays that the native calls use. create builds the core from its limits and must
 * succeed before any other call; every instance method forwards the stored handle, and destroy
 * frees it last. Native statuses map to simple results: step returns null and pick returns NONE on
 * a nonzero status, while nextEvent returns null only on -7.
 */
package com.taptap.lite.download;

import unnamed.CoreUtils;
import unnamed.JobSpec;
import unnamed.PlaybackState;
import unnamed.ResourceCommand;
import unnamed.ResourceError;
import unnamed.ResourceEvent;

/**
 * Stateful bridge to the native resource core.
 */
final class ResourceCore {
    /**
     * Zero; it is the default outcome in submit, the result of pick when nothing is returned, and
     * a filler slot in report.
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
     * Codes 1 to 7, 9 and 10 have names; 8, 0 and any other code fall through to "io", so
     * errorName(8) returns "io".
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
    ) throws ResourceError {
        // Slot 0 is always 1 and the last slot always 0; for example, create(4, 16, 3, 500, 2000,
        // 250, ...) sends {1, 4, 16, 3, 500, 2000, 250, 0}.
        int[] limits = {1, maxRunning, maxWaiting, retryLimit, retryDelay1, retryDelay2, progressMillis, 0};
        long handle;
        try {
            handle = nativeCreate(limits, timing, retryStatuses);
        } catch (UnsatisfiedLinkError error) {
            throw new ResourceError(null, "configuration");
        }
        if (handle == 0L) {
            throw new ResourceError(null, "configuration");
        }
        return new ResourceCore(handle);
    }

    /**
     * The handle field is not cleared, so nothing may call this core after destroy.
     */
    public final void destroy() {
        nativeFree(handle);
    }

    public final long waiterJob(long waiter) {
        return nativeWaiterJob(handle, waiter);
    }

    public final int submit(long job, JobSpec request) {
        long[] values = {
                request.expectedSize,
                request.id,
                request.rangeStart,
                request.rangeEnd,
                request.submittedAt,
                request.priority,
                request.digestAlgorithm
        };
        String[] strings = {request.taskId, request.descriptor, request.digest};
        int[] outcome = {NONE};
        // A nonzero native status is returned as is; otherwise outcome[0] is returned, which stays
        // NONE unless the native side writes it.
        int error = nativeSubmit(handle, job, values, strings, outcome);
        return error == 0 ? outcome[0] : error;
    }

    public final int progress(long lease, long generation, long downloaded, long total) {
        return nativeProgress(handle, lease, generation, downloaded, total);
    }

    /**
     * A nonzero status gives null, which JobWorker treats as the end of its loop; values[1] and
     * strings[0] are not read, and the remaining slots map in order onto the command fields.
     */
    public final ResourceCommand step(long now, long lease) {
        long[] values = new long[11];
        String[] strings = new String[3];
        if (nativeStep(handle, now, lease, values, strings) != 0) {
            return null;
        }
        ResourceCommand command = new ResourceCommand();
        command.etag = "";
        command.ifRange = "";
        // values[0] becomes the kind that JobWorker compares against 12.
        command.kind = (int) values[0];
        command.flags = (int) values[2];
        command.digestAlgorithm = (int) values[3];
        command.resumeOffset = values[4];
        command.durableOffset = values[5];
        command.totalSize = values[6];
        command.leaseJobId = values[7];
        command.delayMs = values[8];
        command.maxLeaseBytes = values[9];
        command.quotaLimit = values[10];
        // Null strings become empty so etag and ifRange are never null.
        command.etag = strings[1] == null ? "" : strings[1];
        command.ifRange = strings[2] == null ? "" : strings[2];
        return command;
    }

    public final ResourceEvent nextEvent() {
        long[] values = new long[13];
        String[] strings = new String[1];
        // Only status -7 returns null; any other status builds an event from the arrays.
        if (nativeNextEvent(handle, values, strings) == -7) {
            return null;
        }
        ResourceEvent event = new ResourceEvent();
        event.digest = "";
        event.kind = (int) values[0];
        event.state = (int) values[1];
        event.code = (int) values[2];
        event.httpCode = (int) values[3];
        event.digestKind = (int) values[4];
        event.priority = (int) values[5];
        event.jobKey = values[6];
        event.downloadId = values[7];
        event.offset = values[8];
        event.limit = values[9];
        event.size = values[11];
        event.timestamp = values[12];
        // As in step, a null digest becomes an empty string, so event.digest is never null.
        event.digest = strings[0] == null ? "" : strings[0];
        return event;
    }

    public final void report(long login, long revocation, PlaybackState event) {
        // The PlaybackState is flattened into 24 longs, with booleans as 1 or 0 and slot 7 always
        // NONE, plus seven strings ending in an empty one; the native side reads them by position,
        // so this order must not change.
        long[] values = {
                event.type,
                event.positionMs,
                event.flagG ? 1L : 0L,
                event.flagH ? 1L : 0L,
                event.endMs,
                event.startMs,
                event.bitrate,
                NONE,
                event.flagI ? 1L : 0L,
                event.flagJ ? 1L : 0L,
                event.flagK ? 1L : 0L,
                event.flagL ? 1L : 0L,
                event.timeU,
                event.timeV,
                event.timeW,
                event.width,
                event.height,
                event.timeX,
                event.timeY,
                event.channels,
                event.sampleRate,
                event.flagR ? 1L : 0L,
                event.flagS ? 1L : 0L,
                event.flagT ? 1L : 0L
        };
        String[] nullable = {
                event.tag,
                event.source,
                event.mimeType,
                event.codec,
                event.label,
                event.language,
                "",
        };
        nativeObserve(handle, login, revocation, values, nullable);
    }

    public final void tick(long now) {
        nativeTick(handle, now);
    }

    public final long pick(long now) {
        long[] value = new long[1];
        // NONE doubles as the no-result value, so a picked value of 0 cannot be told apart from a
        // failed pick.
        return nativePick(handle, now, value) == 0 ? value[0] : NONE;
    }

    /**
     * Argument order changes on the way in: nativeSetPriority receives the generation before the
     * priority.
     */
    public final void setPriority(int priority, long generation) {
        nativeSetPriority(handle, generation, priority);
    }

    public final void cancelJob(long generation, long lease) {
        nativeCancel(handle, generation, lease);
    }

    public final int runningCount() {
        return nativeRunningCount(handle);
    }

    public final void close(long lease) {
        nativeClose(handle, lease);
    }

    public final long[] quotaFor(long lease) {
        long[] value = new long[2];
        // Returns both slots on success and null otherwise, so callers must check for null before
        // indexing.
        return nativeJobLimit(handle, lease, value) == 0 ? value : null;
    }

    public final void releaseLease(long lease) {
        nativeReleaseLease(handle, lease);
    }

    /**
     * create passes its limits, timing and retryStatuses arrays here, in that order.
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
