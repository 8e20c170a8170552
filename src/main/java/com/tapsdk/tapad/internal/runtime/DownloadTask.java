package com.tapsdk.tapad.internal.runtime;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One asset task from the core's asset runtime, a UTF-8 JSON object: purpose (1 download, 2 load a
 * stored asset, 3 probe a URL, 4 cancel, 5 evict a cached image), request_id, source, asset_id,
 * kind (1 image, 2 video, 4 JSON, 5 web page, 6 archive), timeout_ms and max_bytes.
 */
public final class DownloadTask {
    public final int purpose;
    public final long requestId;
    public final String source;
    public final String assetId;
    public final int kind;
    public final long timeoutMs;
    public final long maxBytes;

    public DownloadTask(int purpose, long requestId, String source, String assetId, int kind, long timeoutMs,
                        long maxBytes) {
        this.purpose = purpose;
        this.requestId = requestId;
        this.source = source;
        this.assetId = assetId;
        this.kind = kind;
        this.timeoutMs = timeoutMs;
        this.maxBytes = maxBytes;
    }

    /** Throws IllegalArgumentException for a payload that is not such an object. */
    public static DownloadTask parse(byte[] payload) {
        try {
            JSONObject task = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            return new DownloadTask(task.getInt("purpose"), task.getLong("request_id"),
                    task.optString("source", ""), task.optString("asset_id", ""), task.optInt("kind", 0),
                    task.optLong("timeout_ms", 0L), task.optLong("max_bytes", 0L));
        } catch (JSONException | RuntimeException e) {
            throw new IllegalArgumentException("invalid asset task", e);
        }
    }
}
