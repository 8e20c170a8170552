package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.runtime.download.DownloadObserver;

import org.json.JSONObject;

import java.io.File;

/**
 * Tells the core how a download it started goes, as event 22: [state, download id, completion
 * token, value] with states 1 progress (value in percent), 2 paused, 3 cancelled, 4 completed
 * (the file path in the JSON) and 5 failed (value the error code). A token of 0 means the download
 * was started without an execution plan.
 */
public final class RuntimeDownloadObserver implements DownloadObserver {
    public final int completionToken;
    private int lastPercent = -1;

    public RuntimeDownloadObserver(int completionToken) {
        this.completionToken = completionToken;
    }

    @Override
    public void onProgress(int id, float progress, long downloaded, long total, long bytesPerSecond) {
        int percent = (int) Math.max(0f, Math.min(100f, progress * 100f));
        // Only whole-percent steps go to the core.
        if (percent == lastPercent) {
            return;
        }
        lastPercent = percent;
        post(1, id, percent, null);
    }

    @Override
    public void onCompleted(int id, File file) {
        String json = null;
        try {
            json = new JSONObject().put("filePath", file == null ? "" : file.getAbsolutePath()).toString();
        } catch (Throwable ignored) {
        }
        post(4, id, 100, json);
    }

    @Override
    public void onPaused(int id) {
        post(2, id, Math.max(0, lastPercent), null);
    }

    @Override
    public void onCancelled(int id) {
        post(3, id, 0, null);
    }

    @Override
    public void onFailed(int id, int code, String message) {
        String json = null;
        try {
            json = new JSONObject().put("message", message == null ? "" : message).toString();
        } catch (Throwable ignored) {
        }
        post(5, id, code, json);
    }

    private void post(int state, int id, int value, String json) {
        try {
            DirichletRuntime.getInstance().dispatchArrayEvent(22, new int[]{state, id, completionToken, value}, json);
        } catch (Throwable ignored) {
            // A runtime that is gone does not stop the download.
        }
    }
}
