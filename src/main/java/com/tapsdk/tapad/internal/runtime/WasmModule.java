/*
 * Forwards calls to a native module identified by the handle given at construction, and every
 * native method receives that handle first. Calls are plain pass-throughs, int or void calls
 * posted by function name, or byte-level operations. The byte-level operations check their input
 * in Java, give the native side a preallocated output buffer and copy out the length it reports.
 * Asynchronous int results travel from a DirichletRuntime worker back to the main thread through
 * mainHandler, so ResultCallback always runs on the main looper.
 */
package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Arrays;

import okhttp3.Request;

/**
 * 持有 native 模块句柄，将调用转发到 native 层。
 */
public class WasmModule {

    private final long nativeHandle;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WasmModule(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    private native void nativePostCallVoid(long handle, String functionName, Object[] args);

    private native int nativePostCallIntSync(long handle, String functionName, Object[] args);

    private native void nativePostCallVoidSync(long handle, String functionName, Object[] args);

    private native byte[] nativeSecurityExec(long handle, int opId, byte[] payload);

    private native byte[] nativeGuardedSecurityExec(long handle, int opId, byte[] payload, SecurityExecPermission permission);

    private native Request nativeBuildSecurityHttpRequest(long handle, int opId, byte[] payload, String baseUrl, String endpoint, String payloadFormat);

    private native boolean nativeRecordSecurityMotionEvent(long handle, String actionName, MotionEvent event);

    private native int nativeMediationPool(long handle, int opId, byte[] payload, byte[] outBuffer);

    private native int nativeMediationProtocol(long handle, int opId, byte[] payload, byte[] outBuffer);

    private native int nativeCoreState(long handle, int opId, byte[] payload, byte[] outBuffer);

    private native int nativeFallbackDisplaySnapshot(long handle, int width, int height, byte[] outBuffer);

    private static native long nativeMonotonicTimeMs();

    /**
     * Returns a monotonic clock value in milliseconds from the native layer.
     */
    public static long monotonicTimeMs() {
        // Static, so it needs no module handle.
        return nativeMonotonicTimeMs();
    }

    private native boolean nativeHasFunction(long handle, String functionName);

    public final boolean hasFunction(String functionName) {
        return nativeHasFunction(nativeHandle, functionName);
    }

    public final void postVoidCall(String functionName, Object... args) {
        nativePostCallVoid(nativeHandle, functionName, args);
    }

    public final int postCallIntSync(String functionName, Object... args) {
        return nativePostCallIntSync(nativeHandle, functionName, args);
    }

    public final void postCallVoidSync(String functionName, Object... args) {
        nativePostCallVoidSync(nativeHandle, functionName, args);
    }

    /**
     * 在 DirichletRuntime 线程上执行 int 调用，结果经主线程回调；
     * 无法投递时以 0 回调。
     */
    public final void postCallIntAsync(String functionName, ResultCallback callback, Object... args) {
        // The runtime is fetched once and captured, so the worker task posts its result through
        // the same instance.
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (!runtime.postToWorker(() -> runCallIntAsync(callback, functionName, args, runtime))) {
            postCallback(callback, 0);
        }
    }

    public final void runCallIntAsync(ResultCallback callback, String functionName, Object[] args, DirichletRuntime runtime) {
        int result;
        try {
            result = nativePostCallIntSync(nativeHandle, functionName, args);
        } catch (RuntimeException | Error e) {
            // A native failure reports 0 to the callback before rethrowing, so the callback still
            // fires once.
            postCallback(callback, 0);
            throw e;
        }
        // A successful result is posted through the worker again to dispatchResult, which forwards
        // it to the main thread; if that post fails, the result goes to the main thread directly.
        // A null callback skips both.
        if (callback != null && !runtime.postToWorker(() -> dispatchResult(callback, result))) {
            postCallback(callback, result);
        }
    }

    public final void dispatchResult(ResultCallback callback, int result) {
        postCallback(callback, result);
    }

    public final byte[] securityExec(int opId, byte[] payload) {
        return nativeSecurityExec(nativeHandle, opId, payload);
    }

    public final byte[] guardedSecurityExec(
            int opId,
            byte[] payload,
            SecurityExecPermission permission
    ) {
        // Without a permission object, the native side is not called and an empty array comes
        // back.
        if (permission == null) {
            return new byte[0];
        }
        return nativeGuardedSecurityExec(nativeHandle, opId, payload, permission);
    }

    public final Request buildSecurityHttpRequest(
            int opId,
            byte[] payload,
            String baseUrl,
            String endpoint,
            String payloadFormat
    ) {
        // Only payloadFormat may be null; a missing payload, baseUrl or endpoint returns null
        // without a native call.
        if (payload == null || baseUrl == null || endpoint == null) {
            return null;
        }
        return nativeBuildSecurityHttpRequest(nativeHandle, opId, payload, baseUrl, endpoint, payloadFormat);
    }

    public final boolean recordSecurityMotionEvent(String actionName, MotionEvent motionEvent) {
        // Returns false without a native call for a null or empty action name or a null event.
        if (actionName == null || actionName.length() == 0 || motionEvent == null) {
            return false;
        }
        return nativeRecordSecurityMotionEvent(nativeHandle, actionName, motionEvent);
    }

    public final MediationPoolResult mediationPool(int opId, byte[] payload) {
        // Empty input gets a fixed negative code and no native call.
        if (payload == null || payload.length == 0) {
            return new MediationPoolResult(-9811, new byte[0]);
        }
        // Output is capped at 256 KiB. The native call returns a length, and a value of 0 or less
        // is passed back as it is.
        byte[] outBuffer = new byte[262144];
        int result = nativeMediationPool(nativeHandle, opId, payload, outBuffer);
        if (result <= 0) {
            return new MediationPoolResult(result, new byte[0]);
        }
        // A length above the buffer size is reported as a separate negative code instead of being
        // copied; a length of 1200 returns the first 1200 bytes.
        if (result > outBuffer.length) {
            return new MediationPoolResult(-9815, new byte[0]);
        }
        return new MediationPoolResult(result, Arrays.copyOf(outBuffer, result));
    }

    public final MediationProtocolResult mediationProtocol(int opId, byte[] payload) {
        if (payload == null || payload.length == 0) {
            return new MediationProtocolResult(-9611, new byte[0]);
        }
        // Same pattern with a 2 MiB buffer; the result object also gets 0 as its middle argument.
        byte[] outBuffer = new byte[2097152];
        int result = nativeMediationProtocol(nativeHandle, opId, payload, outBuffer);
        if (result <= 0) {
            return new MediationProtocolResult(result, new byte[0]);
        }
        if (result > outBuffer.length) {
            return new MediationProtocolResult(-9615, new byte[0]);
        }
        return new MediationProtocolResult(result, 0, Arrays.copyOf(outBuffer, result));
    }

    public final CoreStateResult coreState(int opId, byte[] payload) {
        if (payload == null || payload.length == 0) {
            return new CoreStateResult(-9711, new byte[0]);
        }
        // Same length handling as mediationPool, with its own 256 KiB buffer and codes.
        byte[] outBuffer = new byte[262144];
        int result = nativeCoreState(nativeHandle, opId, payload, outBuffer);
        if (result <= 0) {
            return new CoreStateResult(result, new byte[0]);
        }
        if (result > outBuffer.length) {
            return new CoreStateResult(-9715, new byte[0]);
        }
        return new CoreStateResult(result, Arrays.copyOf(outBuffer, result));
    }

    public final DisplaySnapshotResult fallbackDisplaySnapshot(int maxWidth, int maxHeight) {
        // Non-positive dimensions are rejected before any allocation; snapshots must fit in a 64
        // KiB buffer.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return new DisplaySnapshotResult(-9211, new byte[0]);
        }
        byte[] outBuffer = new byte[65536];
        int result = nativeFallbackDisplaySnapshot(nativeHandle, maxWidth, maxHeight, outBuffer);
        if (result <= 0) {
            return new DisplaySnapshotResult(result, new byte[0]);
        }
        if (result > outBuffer.length) {
            return new DisplaySnapshotResult(-9215, new byte[0]);
        }
        return new DisplaySnapshotResult(result, 0, Arrays.copyOf(outBuffer, result));
    }

    public static void invokeCallback(ResultCallback callback, int result) {
        // postCallback calls this only with a non-null callback.
        callback.onResult(result);
    }

    public final void postCallback(ResultCallback callback, int result) {
        if (callback != null) {
            mainHandler.post(() -> invokeCallback(callback, result));
        }
    }

    public interface SecurityExecPermission {
        /**
         * Passed to native code as it is; this class never calls isAllowed itself.
         */
        boolean isAllowed();
    }
}
