package com.tapsdk.tapad.internal.runtime.download;

import java.util.List;
import java.util.Map;

/**
 * One download as built by {@link DownloadRequestBuilder}: its mirror URLs (each with an expiry in
 * epoch seconds), where the file goes and what the finished file must match.
 */
public final class DownloadRequest {
    public final List<String> urls;
    public final List<Long> urlExpiresAt;
    public final String targetDir;
    public final String fileName;
    public final String displayName;
    /** Hex MD5 the finished file must have; empty for none. */
    public final String md5;
    /** Size in bytes the finished file must have; 0 or less for none. */
    public final long expectedSize;
    public final int apkVerifyType;
    public final boolean resumable;
    public final int connectTimeout;
    public final int readTimeout;
    public final int maxRetries;
    public final int threadCount;
    public final Map<String, List<String>> headers;

    DownloadRequest(DownloadRequestBuilder b, List<String> urls, List<Long> urlExpiresAt) {
        this.urls = urls;
        this.urlExpiresAt = urlExpiresAt;
        this.targetDir = b.directory;
        this.fileName = b.fileName;
        this.displayName = b.displayName;
        this.md5 = b.md5 == null ? "" : b.md5;
        this.expectedSize = b.expectedSize;
        this.apkVerifyType = b.apkVerifyType;
        this.resumable = b.resumable;
        this.connectTimeout = b.connectTimeout;
        this.readTimeout = b.readTimeout;
        this.maxRetries = b.maxRetries;
        this.threadCount = b.threadCount;
        this.headers = b.headers;
    }
}
