package com.tapsdk.tapad.internal.runtime.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Callers set the fields they know and add the mirror URLs in the order they are to be tried.
 */
public final class DownloadRequestBuilder {
    public String directory;
    public String fileName;
    public String displayName;
    public String md5;
    public long expectedSize;
    public int apkVerifyType = -1;
    public boolean resumable = true;
    public int connectTimeout = 15000;
    public int readTimeout = 30000;
    public int maxRetries = 2;
    public int threadCount = 1;
    public Map<String, List<String>> headers;

    private final List<String> urls = new ArrayList<>();
    private final List<Long> expiries = new ArrayList<>();

    /** expiresAt is in epoch seconds; Long.MAX_VALUE for a URL that does not expire. */
    public DownloadRequestBuilder addUrl(long expiresAt, String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("download url is empty");
        }
        urls.add(url.trim());
        expiries.add(expiresAt);
        return this;
    }

    public DownloadRequest build() {
        if (urls.isEmpty()) {
            throw new IllegalArgumentException("no download url");
        }
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("no download directory");
        }
        return new DownloadRequest(this, Collections.unmodifiableList(new ArrayList<>(urls)),
                Collections.unmodifiableList(new ArrayList<>(expiries)));
    }
}
