package com.tapsdk.tapad.internal.ionia;

import java.util.regex.Pattern;

/**
 * The security module update the SDK config offers: where the package is, its SHA-256 and size
 * (checked before it is used), its version and the SDK versions it fits. A disabled manifest
 * offers nothing.
 */
public final class UpdateManifest {
    /** 64 lowercase hex digits. */
    public static final Pattern sha256Pattern = Pattern.compile("^[0-9a-f]{64}$");

    public final boolean enabled;
    public final String url;
    public final String sha256;
    public final long sizeBytes;
    public final long bundleVersion;
    public final int minSdkVersion;
    public final int maxSdkVersion;

    public UpdateManifest(boolean enabled, String url, String sha256, long sizeBytes, long bundleVersion,
                          int minSdkVersion, int maxSdkVersion) {
        this.enabled = enabled;
        this.url = url;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.bundleVersion = bundleVersion;
        this.minSdkVersion = minSdkVersion;
        this.maxSdkVersion = maxSdkVersion;
    }
}
