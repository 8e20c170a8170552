/*
 * Maps a numeric code back to its NetworkOption, returning null when none matches, and maps each
 * option to a request-type string.
 */
package com.taptap.instantgame.capability.dependency.statistics;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkOptionKt {
    /**
     * Codes are unique, so the first match in declaration order is the only one; 1104 gives
     * UPLOAD_END.
     */
    public static final NetworkOption getNetworkOption(int code) {
        NetworkOption[] values = NetworkOption.values();

        for (NetworkOption next: values) {
            if (next.getCode() == code) {
                return next;
            }
        }
        return null;
    }

    public static final String getNetworkType(NetworkOption option) {
        Intrinsics.checkNotNullParameter(option, "<this>");
        // DOWN_START and DOWN_END reach default, so any constant without its own case also maps to
        // downloadFile.
        switch (option) {
            case REQUEST_END:
            case REQUEST_START:
                return "request";
            case UPLOAD_END:
            case UPLOAD_START:
                return "uploadFile";
            default:
                return "downloadFile";
        }
    }
}
