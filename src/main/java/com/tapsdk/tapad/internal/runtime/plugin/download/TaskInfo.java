package com.tapsdk.tapad.internal.runtime.plugin.download;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Locale;

/** One download a web page asked for, as the WebView's download listener described it. */
public final class TaskInfo {
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimeType;
    public final long contentLength;
    /** The name the file is saved under, guessed from the url, disposition and type. */
    public final String fileName;

    public TaskInfo(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * An Android package by its type, its file name or the url's last path segment (a server that
     * sends an APK as octet-stream makes the guessed name lose its extension).
     */
    public boolean isApk() {
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        return "application/vnd.android.package-archive".equalsIgnoreCase(mimeType)
                || endsWithApk(fileName) || endsWithApk(segment);
    }

    private static boolean endsWithApk(String name) {
        return !TextUtils.isEmpty(name) && name.toLowerCase(Locale.US).endsWith(".apk");
    }
}
