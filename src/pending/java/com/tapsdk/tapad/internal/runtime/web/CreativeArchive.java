package com.tapsdk.tapad.internal.runtime.web;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A web creative package: its files by path and the entry page. Reading a package from the bytes
 * of a ".dcwp" archive (CreativeArchive.of) is not written: the archive format is not in the
 * sources.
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
}
