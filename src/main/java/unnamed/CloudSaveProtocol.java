package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules between a game's cloud-save calls and the cloud-save engine: which arguments each
 * operation passes on, which failure kinds the engine reports, how its messages reach the game,
 * and how the game's file paths map to files of its own directories.
 */
public final class CloudSaveProtocol {
    /** The arguments each operation passes on; any other key a game sends is dropped. */
    public static final Map<CloudOperation, List<String>> ALLOWED_PARAMS;

    /** The failure kinds the engine reports; any other kind is reported as unknown_error. */
    public static final Set<String> KNOWN_ERROR_KINDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "invalid_request", "file_error", "network_error", "http_error", "business_code_error",
            "cancelled", "parse_error")));

    private static final int MAX_MESSAGE_LENGTH = 200;

    static {
        EnumMap<CloudOperation, List<String>> params = new EnumMap<>(CloudOperation.class);
        params.put(CloudOperation.CREATE_ARCHIVE, Arrays.asList("archiveMetaData", "archiveFilePath", "archiveCoverPath"));
        params.put(CloudOperation.UPDATE_ARCHIVE, Arrays.asList("archiveUUID", "archiveMetaData", "archiveFilePath", "archiveCoverPath"));
        params.put(CloudOperation.GET_ARCHIVE_LIST, Collections.<String>emptyList());
        params.put(CloudOperation.DELETE_ARCHIVE, Collections.singletonList("archiveUUID"));
        params.put(CloudOperation.GET_ARCHIVE_DATA, Arrays.asList("archiveUUID", "archiveFileId", "targetFilePath"));
        params.put(CloudOperation.GET_ARCHIVE_COVER, Arrays.asList("archiveUUID", "archiveFileId", "targetFilePath"));
        ALLOWED_PARAMS = Collections.unmodifiableMap(params);
    }

    private CloudSaveProtocol() {
    }

    /** The answer to a call whose page session or account changed (or ended) before it finished. */
    public static CloudFailure sessionExpired(CloudOperation operation) {
        return new CloudFailure(null, operation.displayName + ": 会话已失效", "session_expired");
    }

    /**
     * The engine's message as the game sees it: on one line, without control characters, at most
     * 200 characters.
     */
    public static String sanitizeMessage(String message) {
        if (message == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < message.length() && out.length() < MAX_MESSAGE_LENGTH; i++) {
            char ch = message.charAt(i);
            out.append(Character.isISOControl(ch) ? ' ' : ch);
        }
        return out.toString().trim();
    }

    /**
     * Maps a path the game gives to a file of its own: a tapfile:// path under its user data URI to
     * the user data directory, any other path to the game package root. The file must lie inside
     * one of the game's roots (no ".." escapes) and it, or at least its directory, must exist.
     * Returns the absolute path, or null.
     */
    public static String resolveGamePath(String path, GameFileRoots roots) {
        if (path == null || path.isEmpty() || roots == null) {
            return null;
        }
        File file;
        String dataUri = roots.userDataUri();
        if (path.startsWith("tapfile://")) {
            String dataDir = roots.userDataDir();
            if (dataUri == null || dataDir == null || !(path.equals(dataUri) || path.startsWith(dataUri + "/"))) {
                return null;
            }
            file = new File(dataDir, path.substring(dataUri.length()));
        } else {
            String gameRoot = roots.gameRoot();
            if (gameRoot == null) {
                return null;
            }
            file = new File(gameRoot, path);
        }
        File canonical;
        try {
            canonical = file.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
        if (!within(canonical, roots.gameRoot()) && !within(canonical, roots.userDataDir())
                && !within(canonical, roots.cacheRoot())) {
            return null;
        }
        File parent = canonical.getParentFile();
        if (!canonical.isFile() && (parent == null || !parent.isDirectory() || canonical.isDirectory())) {
            return null;
        }
        return canonical.getPath();
    }

    private static boolean within(File file, String root) {
        if (root == null) {
            return false;
        }
        try {
            String base = new File(root).getCanonicalPath();
            return file.getPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
