package com.melritec.nsh;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * Turns a media source, either an absolute path or a {@code file:} URL of this host,
 * into a checked absolute local path.
 */
final class LocalMediaPath {
    /** The longest accepted path, in UTF-8 bytes. */
    private static final int MAX_PATH_BYTES = MediaRoots.MAX_PATH_BYTES;

    private LocalMediaPath() {}

    public static String of(String source) throws IOException {
        if (!isFileUrl(source)) return bounded(source, source);
        try {
            URI uri = new URI(source);
            String authority = uri.getAuthority();
            if (authority != null && !authority.isEmpty()
                    && !authority.equalsIgnoreCase(LOCALHOST))
                throw new IOException(
                        "a file: URL of another host is not a local path: " + source);
            // normalize() removes the dot segments.
            String path = uri.normalize().getPath();
            if (path == null) throw new IOException("no path in " + source);
            return bounded(path, source);
        } catch (URISyntaxException senderGarbage) {
            // Not an RFC 2396 URI (unescaped spaces, a lone %): take what was spelled
            // and check it like any other path.
            return spelled(source.substring(5), source);
        }
    }

    /**
     * The parse-failure fallback: strips an empty or {@code localhost} authority and
     * keeps the rest of the path as spelled.
     */
    private static String spelled(String remainder, String source) throws IOException {
        String path = remainder;
        if (path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            String host = path.substring(2, slash < 0 ? path.length() : slash);
            if (!host.isEmpty() && !host.equalsIgnoreCase(LOCALHOST))
                throw new IOException(
                        "a file: URL of another host is not a local path: " + source);
            path = slash < 0 ? "" : path.substring(slash);
        }
        return bounded(path, source);
    }

    private static boolean isFileUrl(String source) {
        return source.regionMatches(true, 0, "file:", 0, 5);
    }

    private static String bounded(String raw, String original) throws IOException {
        if (!raw.startsWith("/")) throw new IOException("not an absolute local path: " + original);
        if (raw.indexOf('\u0000') >= 0) throw new IOException("a NUL in a media path: " + original);
        if (raw.getBytes(StandardCharsets.UTF_8).length > MAX_PATH_BYTES)
            throw new IOException("a media path that is too long: " + raw.length() + " chars");
        return raw;
    }

    private static final String LOCALHOST = "localhost";
}
