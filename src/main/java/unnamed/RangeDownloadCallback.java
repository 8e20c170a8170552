/*
 * OkHttp callback for one network task that feeds a listener and optionally a content-addressed
 * cache. A failure is reported through failHttpCompletion. On a response it first checks, under
 * the class lock, that the task is still live. It then either resumes a partial cache entry from a
 * 206 range reply or streams a full body into an optional cache writer. After that it claims
 * completion and submits the writer for commit. A thrown error aborts any uncommitted writer and
 * reports the failure; resources are released and the task's finished latch is counted down on
 * every path past the liveness check.
 */
package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import okhttp3.Response;

public final class RangeDownloadCallback implements Callback {
    public final long taskId;
    public final EngineHttpCall taskState;
    public final HttpSink listener;
    /**
     * Null when this is not a range resume; in that case every status takes the full-response
     * path.
     */
    public final CasRangeInfo rangeSpec;
    public final HostCasStore cache;
    public final CasCacheEntry entry;
    public final long expectedSize;
    public final Request request;
    public final int retryCount;
    /**
     * A nonzero value enables detection of a transparently decoded body from the Content-Encoding
     * headers.
     */
    public final int mode;
    /**
     * When true, a 200 response is also written into a cache session.
     */
    public final boolean resumable;

    public RangeDownloadCallback(long taskId, EngineHttpCall callState, HttpSink state, CasRangeInfo info, HostCasStore store, CasCacheEntry entry, long expectedSize, Request originalRequest, int retries, int encodingMode, boolean cacheable) {
        this.taskId = taskId;
        this.taskState = callState;
        this.listener = state;
        this.rangeSpec = info;
        this.cache = store;
        this.entry = entry;
        this.expectedSize = expectedSize;
        this.request = originalRequest;
        this.retryCount = retries;
        this.mode = encodingMode;
        this.resumable = cacheable;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        DradaBexHostNetwork.failHttpCompletion(this.taskId, this.taskState, this.listener, e);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // The cancel check and setting started share the DradaBexHostNetwork.class lock. A response
        // for a cancelled task, or for a task whose registered state is no longer this one, is
        // closed and dropped.
        synchronized (DradaBexHostNetwork.class) {
            if (this.taskState.cancelled || DradaBexHostNetwork.getHttpCalls().get(this.taskId) != this.taskState) {
                try {
                    response.close();
                } catch (Throwable ignored) {
                }
                return;
            }
            // Set while the lock is still held, so the liveness check and this flag change happen
            // as one step.
            this.taskState.delivering = true;
        }
        // Writer that has to be aborted when handling fails before it was committed or finished.
        CacheEntryWriter abortOnFailure = null;
        // Collects the error from handling, plus any error from closing the response.
        Throwable failure = null;
        try {
            // A range request that got anything other than 200 lands here: a matching 206 is
            // resumed, and any other reply falls back to a full request.
            if (this.rangeSpec != null && response.code() != 200) {
                String contentRange = response.header("Content-Range", null);
                String contentEncoding = response.header("Content-Encoding", null);
                // True for a missing, empty or "identity" encoding, ignoring case and surrounding
                // spaces; "gzip" makes it false, which rules out a resume.
                boolean identity = contentEncoding == null || contentEncoding.isEmpty() || "identity".equalsIgnoreCase(contentEncoding.trim());
                CacheEntryWriter resumeWriter = null;
                // beginResume can still return null here, and a null writer sends control to the
                // fallback branch.
                if (response.code() == 206 && identity && DradaBexHostNetwork.matchesContentRange(this.rangeSpec.offset, this.rangeSpec.totalLength, contentRange)) {
                    resumeWriter = this.cache.beginResume(this.entry, this.rangeSpec);
                }
                if (resumeWriter != null) {
                    abortOnFailure = resumeWriter;
                    // The listener sees a full 200 with the total length. For example, with offset
                    // 4000 and totalLength 10000, Content-Length is 10000; the first 4000 bytes
                    // come from the temp file and the rest from the body.
                    DradaBexHostNetwork.notifyHttpHeaders(this.taskId, 200, new String[]{"Content-Length", "Content-Type", "X-Lite-DradaBex-CAS"}, new String[]{Long.toString(this.rangeSpec.totalLength), this.entry.contentType, "RESUME"}, false);
                    // The stored prefix is streamed before the body, and because of the
                    // short-circuit the body is never read if the prefix step fails.
                    if (!DradaBexHostNetwork.streamFilePrefixChecked(this.taskId, this.taskState, resumeWriter.tempFile, this.rangeSpec.offset, this.listener) || !DradaBexHostNetwork.streamBodyChecked(this.taskId, this.taskState, response.body(), this.listener, resumeWriter)) {
                        Runnable abortHook = DradaBexHostNetwork.getAbortHookForTest();
                        if (abortHook != null) {
                            abortHook.run();
                        }
                        // Cleared right after finish(true), so the error path below does not abort
                        // the same writer a second time.
                        resumeWriter.finish(true);
                        abortOnFailure = null;
                        call.cancel();
                    } else {
                        // Only a non-null claim lets this callback commit and report success; with
                        // null, the resumed data is aborted.
                        ClaimedHttpLocks success = DradaBexHostNetwork.claimHttpCompletion(this.taskId, this.taskState);
                        if (success == null) {
                            Runnable abortHook = DradaBexHostNetwork.getAbortHookForTest();
                            if (abortHook != null) {
                                abortHook.run();
                            }
                            resumeWriter.finish(true);
                        } else {
                            // Cleared before submitCasCommit, so an error thrown from this point
                            // on no longer aborts a writer that was handed to the commit.
                            abortOnFailure = null;
                            DradaBexHostNetwork.submitCasCommit(resumeWriter, success.first, success.second, this.expectedSize);
                            DradaBexHostNetwork.completeHttp(0, this.taskId, "");
                        }
                    }
                } else {
                    // The partial content cannot be resumed: drop it and request the whole resource again.
                    this.cache.discardPartial(this.entry);
                    // The retry needs the claimed pair. If the claim is null nothing is reported
                    // here; if enqueueHttp returns false, the task completes with code 1.
                    ClaimedHttpLocks restored = DradaBexHostNetwork.claimHttpCompletion(this.taskId, this.taskState);
                    if (restored != null && !DradaBexHostNetwork.enqueueHttp(this.taskId, this.request, this.retryCount, this.mode, this.listener, this.cache, this.entry, false, restored.first, restored.second)) {
                        DradaBexHostNetwork.completeHttp(1, this.taskId, "HTTP range fallback failed");
                    }
                }
            } else {
                // A 200 reply to a range request carries the whole resource, so the stale partial
                // entry is dropped before the body is handled.
                if (this.rangeSpec != null && response.code() == 200) {
                    this.cache.discardPartial(this.entry);
                }
                Headers okHeaders = response.headers();
                Response priorResponse = response.priorResponse();
                // When a prior response exists, its headers are the ones reported to the listener
                // in place of the final response's headers.
                if (priorResponse != null) {
                    okHeaders = priorResponse.headers();
                }
                String[] headerNames = new String[okHeaders.size()];
                String[] headerValues = new String[okHeaders.size()];
                for (int i = 0; i < okHeaders.size(); i++) {
                    headerNames[i] = okHeaders.name(i);
                    headerValues[i] = okHeaders.value(i);
                }
                // For example, mode 1 with a prior encoding "gzip" and no final encoding gives
                // decoded = true.
                String priorEnc = priorResponse == null ? null : priorResponse.header("Content-Encoding", null);
                String responseEnc = response.header("Content-Encoding", null);
                // The body was transparently decoded when the encoding header is gone from the final response.
                boolean decoded = this.mode != 0 && priorEnc != null && responseEnc == null;
                DradaBexHostNetwork.notifyHttpHeaders(this.taskId, response.code(), headerNames, headerValues, decoded);
                CacheEntryWriter writer = null;
                if (this.resumable && response.code() == 200) {
                    long contentLength;
                    ResponseBody body;
                    if (!decoded && (body = response.body()) != null) {
                        contentLength = body.contentLength();
                    } else {
                        // -1 marks the length as unknown; it is used when the body was decoded or
                        // there is no body.
                        contentLength = -1L;
                    }
                    writer = this.cache.createDownloadSession(this.entry, responseEnc, contentLength, response.header("ETag", null));
                }
                // The writer may be null, and streamBodyChecked then receives null as its writer.
                abortOnFailure = writer;
                if (DradaBexHostNetwork.streamBodyChecked(this.taskId, this.taskState, response.body(), this.listener, writer)) {
                    ClaimedHttpLocks commit = DradaBexHostNetwork.claimHttpCompletion(this.taskId, this.taskState);
                    if (commit != null) {
                        abortOnFailure = null;
                        DradaBexHostNetwork.submitCasCommit(writer, commit.first, commit.second, this.expectedSize);
                        DradaBexHostNetwork.completeHttp(0, this.taskId, "");
                    } else if (writer != null) {
                        Runnable abortHook = DradaBexHostNetwork.getAbortHookForTest();
                        if (abortHook != null) {
                            abortHook.run();
                        }
                        writer.finish(true);
                    }
                } else {
                    if (writer != null) {
                        Runnable abortHook = DradaBexHostNetwork.getAbortHookForTest();
                        if (abortHook != null) {
                            abortHook.run();
                        }
                        writer.finish(true);
                    }
                    abortOnFailure = null;
                    // Streaming stopped early: any writer has been aborted and the call is
                    // cancelled.
                    call.cancel();
                }
            }
            // Reached only without an exception, so the error path below never aborts a writer
            // that this path already handled.
            abortOnFailure = null;
        } catch (Throwable th) {
            failure = th;
        }
        try {
            // The response is closed on every path. A close error is added as suppressed to an
            // earlier failure, or becomes the failure itself.
            response.close();
        } catch (Throwable closeError) {
            if (failure != null) {
                failure.addSuppressed(closeError);
            } else {
                failure = closeError;
            }
        }
        try {
            if (failure != null) {
                if (abortOnFailure != null) {
                    Runnable abortHook = DradaBexHostNetwork.getAbortHookForTest();
                    if (abortHook != null) {
                        abortHook.run();
                    }
                    // The uncommitted writer is aborted before the failure is reported.
                    abortOnFailure.finish(true);
                }
                DradaBexHostNetwork.failHttpCompletion(this.taskId, this.taskState, this.listener, failure);
            }
        } finally {
            // Runs even if failure reporting throws, so waiters on the finished latch are always
            // released.
            DradaBexHostNetwork.releaseHttpCallResources(this.taskId, this.taskState);
            this.taskState.finished.countDown();
        }
    }
}
