package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of a self-rendered ad's provider side, sent to its core instance: its type, the
 * argument (an error code, a slot), the download figures and names when it is about a download,
 * a message, the pending request it answers, and on the host side the view it happened on.
 */
public final class ProviderEvent {
    public final int type;
    public final int argument;
    public final long appSize;
    public final long totalBytes;
    public final long currentBytes;
    public final String appName;
    public final String fileName;
    public final String message;
    public final int requestId;
    public final View view;

    public ProviderEvent(int type, int argument, long appSize, long totalBytes, long currentBytes, String appName,
                    String fileName, String message, int requestId, View view) {
        this.type = type;
        this.argument = argument;
        this.appSize = appSize;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.appName = appName;
        this.fileName = fileName;
        this.message = message;
        this.requestId = requestId;
        this.view = view;
    }

    /** An event that only names a request (or slot). */
    public static ProviderEvent create(int type, int requestId) {
        return new ProviderEvent(type, 0, 0L, 0L, 0L, "", "", "", requestId, null);
    }

    /** An event with an argument and a message. */
    public static ProviderEvent create(int type, int argument, String message) {
        return new ProviderEvent(type, argument, 0L, 0L, 0L, "", "", message == null ? "" : message, 0, null);
    }

    /** The event as the core reads it (the view stays on the host side). */
    public String toPayload() {
        try {
            return new JSONObject()
                    .put("type", type)
                    .put("argument", argument)
                    .put("app_size", appSize)
                    .put("total_bytes", totalBytes)
                    .put("current_bytes", currentBytes)
                    .put("app_name", appName)
                    .put("file_name", fileName)
                    .put("message", message)
                    .put("request_id", requestId)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
