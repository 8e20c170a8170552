package com.tapsdk.tapad.internal.runtime.web;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A web creative package: its files by path and the entry page.
 */
public final class CreativeArchive {
    public final String entrypoint;
    public final Map<String, byte[]> entries;

    public CreativeArchive(String entrypoint, Map<String, byte[]> entries) {
        this.entrypoint = entrypoint;
        this.entries = Collections.unmodifiableMap(entries);
    }

    /** Content-security sources appended to a directive: each preceded by a space. */
    public static String joinSources(Set<String> sources) {
        StringBuilder joined = new StringBuilder();
        for (String source : sources) {
            joined.append(' ').append(source);
        }
        return joined.toString();
    }

    /**
     * Reads a package from the bytes of a ".dcwp" archive. Format not in the first commit: reports
     * unavailable (throws; WebCreativeView reports it as WEB_CREATIVE_HOST_PREPARE_FAILED).
     */
    public static CreativeArchive of(String entrypoint, byte[] bytes) {
        throw new UnsupportedOperationException("dcwp archive format not in the first commit: unavailable");
    }
}
