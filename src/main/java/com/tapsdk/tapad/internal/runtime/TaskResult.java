package com.tapsdk.tapad.internal.runtime;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An asset task's outcome as the core's asset runtime reads it: type 1 done (with what the probe
 * found), 2 redirected (location), 3 failed with a code (3 I/O, 4 unusable, 5 cancelled, 6 disk
 * full, 7 too large, 8 HTTP status). Encoded as a UTF-8 JSON object.
 */
public final class TaskResult {
    public final int type;
    public final long requestId;
    public final int status;
    public final int width;
    public final int height;
    public final long bytes;
    public final long duration;
    public final String location;
    public final String mime;
    public final int code;

    public TaskResult(int type, long requestId, int status, int width, int height, long bytes, long duration,
                      String location, String mime) {
        this(type, requestId, status, width, height, bytes, duration, location, mime, 0);
    }

    private TaskResult(int type, long requestId, int status, int width, int height, long bytes, long duration,
                       String location, String mime, int code) {
        this.type = type;
        this.requestId = requestId;
        this.status = status;
        this.width = width;
        this.height = height;
        this.bytes = bytes;
        this.duration = duration;
        this.location = location;
        this.mime = mime;
        this.code = code;
    }

    /** A failure with its code and the HTTP status seen (0 when none). */
    public static TaskResult of(long requestId, int code, int status) {
        return new TaskResult(3, requestId, status, 0, 0, 0, 0, "", "", code);
    }

    public byte[] toBundle() {
        try {
            JSONObject fact = new JSONObject()
                    .put("type", type)
                    .put("request_id", requestId)
                    .put("status", status)
                    .put("code", code)
                    .put("width", width)
                    .put("height", height)
                    .put("bytes", bytes)
                    .put("duration_ms", duration)
                    .put("location", location)
                    .put("mime", mime);
            return fact.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
