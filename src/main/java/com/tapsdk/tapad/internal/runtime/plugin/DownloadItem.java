package com.tapsdk.tapad.internal.runtime.plugin;

import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.List;

/**
 * A download an ad asked for: where from and under which title, which request and track it counts
 * for, the landing headers, the instance and surface it came from, and for an APK the package,
 * app name and the size and MD5 its file is checked against.
 */
public final class DownloadItem {
    public final String url;
    public final String title;
    public final String requestId;
    public final String trackId;
    public final boolean trackLanding;
    public final List<DynamicHeader> headers;
    public final int sessionId;
    public final int instanceId;
    public final int surfaceId;
    public final int adType;
    public final String packageName;
    public final String appName;
    public final String apkMd5;
    public final long apkSize;
    public final int apkVerifyType;

    private DownloadItem(String url, String title, String requestId, String trackId, boolean trackLanding,
                         List<DynamicHeader> headers, int sessionId, int instanceId, int surfaceId, int adType,
                         String packageName, String appName, String apkMd5, long apkSize, int apkVerifyType) {
        this.url = url;
        this.title = title;
        this.requestId = requestId;
        this.trackId = trackId;
        this.trackLanding = trackLanding;
        this.headers = headers;
        this.sessionId = sessionId;
        this.instanceId = instanceId;
        this.surfaceId = surfaceId;
        this.adType = adType;
        this.packageName = packageName;
        this.appName = appName;
        this.apkMd5 = apkMd5;
        this.apkSize = apkSize;
        this.apkVerifyType = apkVerifyType;
    }

    public static DownloadItem create(String url, String title, String requestId, String trackId, boolean trackLanding,
                                      List<DynamicHeader> headers, int sessionId, int instanceId, int surfaceId,
                                      int adType, String packageName, String appName, String apkMd5, long apkSize,
                                      int apkVerifyType) {
        return new DownloadItem(url, title, requestId, trackId, trackLanding, headers, sessionId, instanceId,
                surfaceId, adType, packageName, appName, apkMd5, apkSize, apkVerifyType);
    }
}
