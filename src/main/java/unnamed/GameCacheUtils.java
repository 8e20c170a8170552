/*
 * Measures and tidies on-disk game cache directories: it pulls a project id out of config text or
 * a URL, resolves an update directory into a state object, and sums file sizes by walking
 * directory trees with an explicit stack. Each size walk goes through MultiCallback.statFile:
 * entries whose type has ordinal 0 add their size, ordinal 1 entries are descended into, and the
 * other two kinds add nothing. calculateAppCacheSize combines a nested release/version/package
 * walk, backed by a per-package size cache that checks modification times, with per-user app
 * directories pre-scanned by collectAppDirs. isSafeName, isPathWithin and withTrailingSeparator
 * check or prepare the strings that get joined into paths.
 */
package unnamed;

import android.system.OsConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Holds only static helpers and static state, so it is used entirely through its static members.
 */
public abstract class GameCacheUtils {

    /**
     * Direct children of a user root with these names are never taken as app directories by
     * collectAppDirs; names starting with app_ are excluded there separately.
     */
    public static final Set<String> reservedDirNames = ArraysKt.toSet(new String[]{"cloudsave", "onlinebattle", "files", "cache", "code_cache", "shared_prefs", "databases", "no_backup", "lib", "instantGame", "h5Game"});

    /**
     * Suffixes appended to each per-user app directory path in computeSubDirSize; each one that
     * stats as a file or a directory adds to the total.
     */
    public static final List<String> subDirSuffixes = CollectionsKt.listOf("", "store", "temp");

    public static final Regex gameUrlPattern = new Regex("(?:^|\\s)--?game_url=(\\S+)");

    // True when the platform exposes usable file type bits for directories, regular files and symlinks.
    public static final boolean fileTypesSupported;

    /**
     * Volatile so the instance assigned in the static initializer is visible to other threads; it
     * is created once there with the argument 4.
     */
    public static volatile MultiCallback fileStatProvider;

    static {
        boolean supported;
        // All three constants must be nonzero and each must pass its own S_IS test; any Throwable
        // from reading them or calling the tests leaves support off instead of failing class
        // initialization.
        try {
            int dirMode = OsConstants.S_IFDIR;
            int regMode;
            int linkMode;
            // The assignments sit inside the && chain, so a later constant is read only when the
            // earlier checks have passed.
            supported = dirMode != 0 && (regMode = OsConstants.S_IFREG) != 0 && (linkMode = OsConstants.S_IFLNK) != 0
                    && OsConstants.S_ISDIR(dirMode) && OsConstants.S_ISREG(regMode) && OsConstants.S_ISLNK(linkMode);
        } catch (Throwable e) {
            supported = false;
        }
        fileTypesSupported = supported;
        GameCacheUtils.fileStatProvider = new MultiCallback(4);
    }

    /**
     * Deletes each entry directly in the checked directory whose name starts with
     * .update-cleanup-, using deleteRecursively so nested content goes too; if getCanonicalDir
     * rejects the directory, nothing is touched.
     */
    public static void deleteUpdateCleanupFiles(File sdkDir) {
        File f = getCanonicalDir(sdkDir);
        if (f == null) {
            return;
        }
        File[] listFiles = f.listFiles();
        // A null listing, as File.listFiles returns for a non-directory or an I/O error, is
        // treated as an empty directory.
        if (listFiles == null) {
            listFiles = new File[0];
        }
        for (File file : listFiles) {
            String name = file.getName();
            if (StringsKt.startsWith(name, ".update-cleanup-", false)) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * Adds to hashes the lowercased hash part of directory entries whose names start with
     * manifest-; the LinkedHashSet keeps first-seen order and drops duplicates, so
     * manifest-ABCD1234.json and manifest-abcd1234.json give a single entry.
     */
    public static void collectManifestHashes(File f, LinkedHashSet<String> hashes) {
        String[] list = f.list();
        // An unreadable or non-directory f adds nothing, and no error is raised.
        if (list == null) {
            return;
        }
        nextName:
        for (String str : list) {
            if (StringsKt.startsWith(str, "manifest-", false)) {
                String hash;
                if (StringsKt.endsWith(str, ".json", false)) {
                    // Nine is the length of manifest- and five the length of .json, so
                    // manifest-0a1b2c3d.json yields 0a1b2c3d.
                    hash = str.substring(9, str.length() - 5);
                } else {
                    if (!StringsKt.endsWith(str, "", false)) {
                        continue;
                    }
                    hash = str.substring(9, str.length() - 4);
                }
                // Lowercasing happens before validation, so uppercase hex in a file name is
                // accepted and stored in lowercase.
                String lowerCase = hash.toLowerCase(Locale.ROOT);
                // Only eight lowercase hex digits are accepted.
                if (lowerCase.length() == 8) {
                    for (int i = 0; i < lowerCase.length(); i++) {
                        char firstval = lowerCase.charAt(i);
                        // Rejects any character outside 0-9 (':' is the code right after '9') and
                        // a-f ('g' follows 'f'); the labeled continue moves on to the next file
                        // name rather than the next character.
                        if (('0' > firstval || firstval >= ':') && ('a' > firstval || firstval >= 'g')) {
                            continue nextName;
                        }
                    }
                    hashes.add(lowerCase);
                }
            }
        }
    }

    /**
     * Returns true when f is gone afterwards. Results from the children are ignored; if any child
     * survives, the parent's delete fails and that false is what gets returned.
     */
    public static boolean deleteRecursively(File f) {
        // Only descend into real directories, never through symbolic links.
        boolean isRealDirectory;
        try {
            FileStat stat = MultiCallback.statFile(f.getPath());
            // A path whose canonical form differs from its absolute form reaches its target
            // through a link in itself or a parent, so it is deleted as an entry without listing
            // its contents.
            isRealDirectory = (stat != null ? stat.type : null) == FileType.DIRECTORY
                    && Objects.equals(f.getCanonicalFile(), f.getAbsoluteFile());
        } catch (Throwable e) {
            isRealDirectory = false;
        }
        if (isRealDirectory) {
            File[] listFiles = f.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    deleteRecursively(file);
                }
            }
        }
        // An already missing f counts as success, so calling this again on the same path returns
        // true.
        return !f.exists() || f.delete();
    }

    public static String parseProjectIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String target = StringsKt.trim((CharSequence) url).toString();
        if (target.length() <= 0) {
            return null;
        }
        if (StringsKt.startsWith(target, "http://", false) || StringsKt.startsWith(target, "https://", false)) {
            String urlWithoutQuery = StringsKt.substringBefore(target, '?', target);
            String urlWithoutHash = StringsKt.substringBefore(urlWithoutQuery, '#', urlWithoutQuery);
            String cleaned = StringsKt.trimEnd(urlWithoutHash, new char[0]);
            int i = cleaned.indexOf("://");
            int j = cleaned.lastIndexOf('/');
            // The project id is the last path segment after the host.
            if (i < 0 || j <= i + 2 || j >= cleaned.length() - 1) {
                return null;
            }
            target = cleaned.substring(j + 1);
        }
        // Input that is not a URL must itself be a single name, so a/b or .. gives null.
        if (!isSafeName(target)) {
            return null;
        }
        return target;
    }

    public static String extractProjectIdFromConfig(String configData) {
        if (configData == null) {
            return null;
        }
        String cfg = StringsKt.trim((CharSequence) configData).toString();
        if (cfg.length() <= 0) {
            return null;
        }
        if (StringsKt.startsWith(cfg, "{", false)) {
            JSONObject json;
            try {
                // Malformed JSON is swallowed here, so text that merely starts with a brace still
                // reaches the flag search.
                json = new JSONObject(cfg);
            } catch (Throwable e) {
                json = null;
            }
            if (json != null) {
                String optString = json.optString("project_id", "");
                String trimmed = StringsKt.trim((CharSequence) optString).toString();
                if (trimmed.length() == 0) {
                    // The camel-case key is read only when the snake-case value is missing or
                    // blank after trimming.
                    String optString2 = json.optString("projectId", "");
                    trimmed = StringsKt.trim((CharSequence) optString2).toString();
                }
                String fromProjectId = trimmed;
                if (fromProjectId.length() > 0) {
                    // Because this value also goes through URL parsing, a project_id holding a
                    // full URL still yields its last segment.
                    String parseProjectIdFromUrl = parseProjectIdFromUrl(fromProjectId);
                    if (parseProjectIdFromUrl != null) {
                        return parseProjectIdFromUrl;
                    }
                }
                String optString3 = json.optString("game_url", "");
                String trimmed2 = StringsKt.trim((CharSequence) optString3).toString();
                if (trimmed2.length() == 0) {
                    String optString4 = json.optString("gameUrl", "");
                    trimmed2 = StringsKt.trim((CharSequence) optString4).toString();
                }
                String fromGameUrl = trimmed2;
                if (fromGameUrl.length() > 0) {
                    String parseProjectIdFromUrl2 = parseProjectIdFromUrl(fromGameUrl);
                    if (parseProjectIdFromUrl2 != null) {
                        return parseProjectIdFromUrl2;
                    }
                }
            }
        }
        // Fall back to a "--game_url=" command line style flag.
        MatchResult m = gameUrlPattern.find(cfg, 0);
        // Group 1 holds the flag value; getOrNull returns null instead of throwing when that group
        // is absent.
        String fromFlag = m != null ? CollectionsKt.getOrNull(m.getGroupValues(), 1) : null;
        if (fromFlag == null || StringsKt.isBlank(fromFlag)) {
            return null;
        }
        String cleaned = StringsKt.trim(fromFlag, new char[0]);
        String parseProjectIdFromUrl3 = parseProjectIdFromUrl(cleaned);
        if (parseProjectIdFromUrl3 != null) {
            return parseProjectIdFromUrl3;
        }
        return null;
    }

    /**
     * Fallback size read from project_size in client_version.json, which may be a number or a
     * numeric string; a missing file, read or parse errors, negative values and zero all lead to
     * SizeError carrying key rather than a zero size.
     */
    public static SizeResult resolveProjectSize(File projectDir, String key) {
        File clientVersion = new File(projectDir, "client_version.json");
        FileStat stat;
        try {
            stat = MultiCallback.statFile(clientVersion.getPath());
        } catch (Throwable e) {
            stat = null;
        }
        if (stat != null && stat.type == FileType.REGULAR_FILE) {
            long longValue;
            try {
                Object it = new JSONObject(FilesKt.readText(clientVersion, Charsets.UTF_8)).opt("project_size");
                if (it == null) {
                    longValue = 0L;
                } else if (it instanceof Number) {
                    // Negatives are clamped to zero, so -5 becomes 0 and ends as a SizeError.
                    longValue = Math.max(0L, ((Number) it).longValue());
                } else if (it instanceof String) {
                    // A string such as " 12 " is trimmed and parsed to 12, giving KnownBytes(12);
                    // non-numeric or negative strings give 0.
                    Long parsed = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) it).toString());
                    longValue = parsed != null && parsed >= 0L ? parsed : 0L;
                } else {
                    longValue = 0L;
                }
            } catch (Throwable e) {
                longValue = 0L;
            }
            if (longValue > 0) {
                return new KnownBytes(longValue);
            }
        }
        return new SizeError(key);
    }

    /**
     * String-only containment test with no canonicalization: path is inside dir when it equals
     * dir's path, or starts with that path plus a separator and has no .. segment after the
     * prefix. With dir /data/x, /data/x/y/../z gives false and /data/xy gives false, because the
     * prefix compared is /data/x/.
     */
    public static boolean isPathWithin(File dir, String path) {
        String basePath = dir.getPath();
        if (Objects.equals(path, basePath)) {
            return true;
        }
        String target = withTrailingSeparator(basePath);
        if (!StringsKt.startsWith(path, target, false)) {
            return false;
        }
        String remainder = path.substring(target.length());
        // A limit of 0 means no limit on splitting, so every segment after the prefix is checked
        // for ...
        Iterable<String> parts = StringsKt.split(remainder, new char[]{File.separatorChar}, false, 0);
        boolean hasParentStep = false;
        if (!(parts instanceof Collection) || !((Collection) parts).isEmpty()) {
            Iterator<String> it = parts.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String part = it.next();
                if (Objects.equals(part, "..")) {
                    hasParentStep = true;
                    break;
                }
            }
        }
        return !hasParentStep;
    }

    /**
     * True only for a single path component: null, blank, . and .. are rejected, as is anything
     * containing a forward slash, a backslash or a NUL character. Callers use it before joining an
     * appId or project id into a path.
     */
    public static boolean isSafeName(String s) {
        return (s == null || StringsKt.isBlank(s) || s.equals(".") || s.equals("..") || StringsKt.contains(s, '/', false) || StringsKt.contains(s, '\\', false) || StringsKt.contains(s, '\0', false)) ? false : true;
    }

    /**
     * Totals one app's cache bytes. Three parts are added: the app's directory under sdkDir, an
     * update directory that lies outside it, and the per-user sub-directories. When both
     * countStore and tracker are given, release/<version>/<package> is walked by hand so each
     * package size can come from or go to countStore's cache. Otherwise the app directory is sized
     * in one lenient pass, and an unreadable directory in the detailed walk throws IOException.
     */
    public static long calculateAppCacheSize(String updateDirPath, File sdkDir, File canonicalSdkDir, PreScannedUserRoots preScannedRoots, String appId, SCELoadManager countStore, KeyTracker tracker) throws IOException {
        String explicitPath = updateDirPath;
        boolean safeAppId = isSafeName(appId);
        File existingUpdateDir = null;
        File mobileGameDir;
        // An unsafe appId skips the app directory entirely; computeSubDirSize is still called at
        // the end and returns 0 for it.
        if (safeAppId && sdkDir != null) {
            try {
                mobileGameDir = sdkDir.getCanonicalFile();
            } catch (Throwable e) {
                mobileGameDir = null;
            }
            if (mobileGameDir != null) {
                FileStat stat = MultiCallback.statFile(mobileGameDir.getPath());
                // The parent check requires sdkDir to resolve to a direct child of
                // canonicalSdkDir, so a link leading elsewhere is not measured; a null
                // canonicalSdkDir skips that check.
                if (stat == null || stat.type != FileType.DIRECTORY
                        || canonicalSdkDir != null && !Objects.equals(mobileGameDir.getParentFile(), canonicalSdkDir)) {
                    mobileGameDir = null;
                }
            }
        } else {
            mobileGameDir = null;
        }
        long total = 0L;
        if (mobileGameDir != null) {
            if (countStore != null && tracker != null) {
                String[] childrenNames = mobileGameDir.list();
                if (childrenNames == null) {
                    throw new IOException("无法读取小游戏目录: " + mobileGameDir.getName());
                }
                String mobileGamePrefix = withTrailingSeparator(mobileGameDir.getPath());
                total = 0L;
                for (String childName : childrenNames) {
                    String childPath = mobileGamePrefix + childName;
                    FileStat childStat = MultiCallback.statFile(childPath);
                    if (childStat == null) {
                        continue;
                    }
                    // Ordinal 0 adds the entry's own size, ordinal 1 is a directory, and ordinals
                    // 2 and 3 contribute nothing; the same mapping is used by every walk in this
                    // class.
                    switch (childStat.type.ordinal()) {
                        case 0:
                            total += childStat.size;
                            break;
                        case 1: {
                            File childDir = new File(childPath);
                            long releaseTotal;
                            // Only a child named release gets the versioned walk; any other
                            // directory is summed in the else branch with failFast off, where
                            // unreadable sub-folders are skipped.
                            if (Objects.equals(childName, "release")) {
                                String[] versionNames = childDir.list();
                                if (versionNames == null) {
                                    throw new IOException("无法读取发布包目录: " + childDir.getName());
                                }
                                String versionPrefix = withTrailingSeparator(childDir.getPath());
                                releaseTotal = 0L;
                                for (String versionName : versionNames) {
                                    String versionPath = versionPrefix + versionName;
                                    FileStat versionStat = MultiCallback.statFile(versionPath);
                                    if (versionStat == null) {
                                        continue;
                                    }
                                    switch (versionStat.type.ordinal()) {
                                        case 0:
                                            releaseTotal += versionStat.size;
                                            break;
                                        case 1: {
                                            File packageDir = new File(versionPath);
                                            String[] packageNames = packageDir.list();
                                            if (packageNames == null) {
                                                throw new IOException("无法读取版本包目录: " + packageDir.getName());
                                            }
                                            String packagePrefix = withTrailingSeparator(versionPath);
                                            for (String packageName : packageNames) {
                                                String packagePath = packagePrefix + packageName;
                                                FileStat packageStat = MultiCallback.statFile(packagePath);
                                                if (packageStat == null) {
                                                    continue;
                                                }
                                                switch (packageStat.type.ordinal()) {
                                                    case 0:
                                                        releaseTotal += packageStat.size;
                                                        break;
                                                    case 1: {
                                                        File pkgDir = new File(packagePath);
                                                        long pkgDirLastModifiedMs = packageStat.lastModifiedMs;
                                                        // The cache key takes the form
                                                        // appId/version/package, for example app1/v3/pkgA;
                                                        // substringBefore on the first slash recovers appId
                                                        // for getCount.
                                                        String pkgKey = appId + "/" + versionName + "/" + packageName;
                                                        String gameDirPath = withTrailingSeparator(pkgDir.getPath()) + "game";
                                                        FileStat gameStat = MultiCallback.statFile(gameDirPath);
                                                        boolean gameDirExists = gameStat != null && gameStat.type == FileType.DIRECTORY;
                                                        // A missing game directory is stored and compared as
                                                        // timestamp 0, so it matches a cached entry made
                                                        // while the directory was also missing.
                                                        long gameDirLastModifiedMs = gameDirExists ? gameStat.lastModifiedMs : 0L;
                                                        // A cached package size is only trusted while both timestamps are known and unchanged.
                                                        boolean cacheable = pkgDirLastModifiedMs > 0L && (!gameDirExists || gameDirLastModifiedMs > 0L);
                                                        long pkgTotal;
                                                        Long cachedBytes = null;
                                                        if (cacheable) {
                                                            ((ConcurrentHashMap.KeySetView) tracker.keys).add(pkgKey);
                                                            CachedReleasePackageSize entry;
                                                            // A hit needs a positive stored size and exact
                                                            // equality of both stored timestamps with the
                                                            // current ones; any change to the package or game
                                                            // directory forces a rescan.
                                                            if (pkgDirLastModifiedMs > 0L
                                                                    && (entry = (CachedReleasePackageSize) ((ConcurrentHashMap) countStore.cache).get(pkgKey)) != null
                                                                    && entry.bytes > 0L
                                                                    && entry.dirLastModifiedMs == pkgDirLastModifiedMs
                                                                    && entry.gameDirLastModifiedMs == gameDirLastModifiedMs) {
                                                                cachedBytes = entry.bytes;
                                                            }
                                                        }
                                                        if (cachedBytes != null) {
                                                            pkgTotal = cachedBytes;
                                                        } else {
                                                            // The count is fetched before sizing and passed
                                                            // unchanged to recordSession in both outcomes.
                                                            long count = countStore.getCount(StringsKt.substringBefore(pkgKey, '/', pkgKey));
                                                            // failFast is on here, so an unreadable folder
                                                            // inside a package throws and aborts the whole
                                                            // calculation instead of recording a partial size.
                                                            pkgTotal = sizeOfDirectory(pkgDir, true);
                                                            FileStat pkgDirStat = MultiCallback.statFile(pkgDir.getPath());
                                                            FileStat gameDirStat = MultiCallback.statFile(gameDirPath);
                                                            boolean gameDirExistsAfter = gameDirStat != null && gameDirStat.type == FileType.DIRECTORY;
                                                            long gameDirLastModifiedAfter = gameDirExistsAfter ? gameDirStat.lastModifiedMs : 0L;
                                                            // Timestamps are read again after sizing; if the
                                                            // package or its game directory changed during the
                                                            // walk, the session is recorded with zero size and
                                                            // times, which can never pass the bytes > 0 hit test
                                                            // later.
                                                            if (cacheable && pkgDirStat != null && pkgDirStat.type == FileType.DIRECTORY
                                                                    && pkgDirStat.lastModifiedMs == pkgDirLastModifiedMs
                                                                    && gameDirExistsAfter == gameDirExists
                                                                    && gameDirLastModifiedAfter == gameDirLastModifiedMs) {
                                                                countStore.recordSession(tracker, pkgKey, pkgTotal, pkgDirLastModifiedMs, gameDirLastModifiedMs, count);
                                                            } else {
                                                                countStore.recordSession(tracker, pkgKey, 0L, 0L, 0L, count);
                                                            }
                                                        }
                                                        releaseTotal += pkgTotal;
                                                        break;
                                                    }
                                                    case 2:
                                                    case 3:
                                                        break;
                                                    default:
                                                        throw new NoWhenBranchMatchedException();
                                                }
                                            }
                                            break;
                                        }
                                        case 2:
                                        case 3:
                                            break;
                                        default:
                                            throw new NoWhenBranchMatchedException();
                                    }
                                }
                            } else {
                                releaseTotal = sizeOfDirectory(childDir, false);
                            }
                            total += releaseTotal;
                            break;
                        }
                        case 2:
                        case 3:
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
            } else {
                total = sizeOfDirectory(mobileGameDir, false);
            }
            // Count an explicit update directory only when it lies outside the already counted directories.
            if (updateDirPath != null && !StringsKt.isBlank(updateDirPath) && !isPathWithin(mobileGameDir, updateDirPath) && (sdkDir == null || !isPathWithin(sdkDir, updateDirPath))) {
                File explicit;
                try {
                    // Canonicalization failure or a null stat drops the explicit path, so it adds
                    // nothing.
                    explicit = new File(updateDirPath).getCanonicalFile();
                } catch (Throwable e) {
                    explicit = null;
                }
                if (explicit != null) {
                    if (MultiCallback.statFile(explicit.getPath()) == null) {
                        explicit = null;
                    }
                }
                if (explicit != null) {
                    boolean inside;
                    // The canonical path is tested again against the app directory, which catches
                    // a raw path that only leads inside through a link or relative segments.
                    if (explicit.equals(mobileGameDir)) {
                        inside = true;
                    } else {
                        String prefix = withTrailingSeparator(mobileGameDir.getPath());
                        inside = StringsKt.startsWith(explicit.getPath(), prefix, false);
                    }
                    if (!inside) {
                        total = sizeOfFileOrDir(explicit) + total;
                    }
                }
            }
        } else {
            // Without a usable app directory, only the explicit update path is counted from this
            // part, with no containment checks because nothing under sdkDir was measured.
            if (updateDirPath != null) {
                if (StringsKt.isBlank(updateDirPath)) {
                    explicitPath = null;
                }
                if (explicitPath != null) {
                    File explicit;
                    try {
                        explicit = new File(explicitPath).getCanonicalFile();
                    } catch (Throwable e) {
                        explicit = null;
                    }
                    if (explicit != null) {
                        if (MultiCallback.statFile(explicit.getPath()) != null) {
                            existingUpdateDir = explicit;
                        }
                    }
                }
            }
            if (existingUpdateDir != null) {
                total = sizeOfFileOrDir(existingUpdateDir);
            }
        }
        // Per-user sub-directory sizes are added on every branch, including when both earlier
        // parts were zero.
        return computeSubDirSize(preScannedRoots, appId) + total;
    }

    /**
     * Sums sizes under root/name with failFast behaviour. It returns 0 when that entry is missing,
     * reached through a link or relative segments (so its canonical form differs), or not a
     * directory; unlike the lenient walks, any unreadable folder throws.
     */
    public static long sumNamedFileSizes(File root, String name) throws IOException {
        File canonicalRoot = root.getCanonicalFile();
        File target = new File(canonicalRoot, name);
        if (!target.exists()) {
            return 0L;
        }
        File canonicalTarget = target.getCanonicalFile();
        // Comparing canonicalTarget with target rejects a name such as ../other even though target
        // was built from the canonical root.
        if (!Objects.equals(canonicalTarget, target) || !canonicalTarget.isDirectory()) {
            return 0L;
        }
        long sum = 0;
        ArrayDeque<File> stack = new ArrayDeque<>();
        stack.addLast(canonicalTarget);
        while (!stack.isEmpty()) {
            File current = stack.removeLast();
            String[] childrenNames = current.list();
            if (childrenNames == null) {
                throw new IOException("");
            }
            String prefix = withTrailingSeparator(current.getPath());
            for (String str : childrenNames) {
                String childPath = prefix + str;
                FileStat childStat = MultiCallback.statFile(childPath);
                if (childStat != null) {
                    switch (childStat.type.ordinal()) {
                        case 0:
                            if (StringsKt.endsWith(str, "", false)) {
                                sum += childStat.size;
                            }
                            break;
                        case 1:
                            stack.addLast(new File(childPath));
                            break;
                        case 2:
                        case 3:
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
            }
        }
        return sum;
    }

    /**
     * For each pre-scanned user directory D, checks whether D/appId is a directory and, if so,
     * adds the size of each subDirSuffixes path under it, such as D/appId/store; files add their
     * own size and directories are summed leniently.
     */
    public static long computeSubDirSize(PreScannedUserRoots roots, String appId) throws IOException {
        long sum = 0;
        // An unsafe appId returns 0 before any path is built; a value like ../x contains a slash
        // and is rejected here.
        if (!isSafeName(appId)) {
            return 0L;
        }
        for (Object element : roots.canonicalUserDirs) {
            File dir = (File) element;
            String appDirPath = withTrailingSeparator(dir.getPath()) + appId;
            FileStat appDirStat = MultiCallback.statFile(appDirPath);
            if (appDirStat != null && appDirStat.type == FileType.DIRECTORY) {
                String appDirPrefix = withTrailingSeparator(appDirPath);
                for (String suffix : subDirSuffixes) {
                    String subDirPath = appDirPrefix + suffix;
                    FileStat subDirStat = MultiCallback.statFile(subDirPath);
                    if (subDirStat == null) {
                        continue;
                    }
                    switch (subDirStat.type.ordinal()) {
                        case 0:
                            sum += subDirStat.size;
                            break;
                        case 1:
                            sum += sizeOfDirectory(new File(subDirPath), false);
                            break;
                        case 2:
                        case 3:
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Maps config text and the update-directory state to a size. No project id or NoLocation gives
     * 0 bytes, and Unavailable becomes SizeError with its reason; ReadyState measures
     * baseDir/projectId with failFast on. If that strict walk throws, resolveProjectSize falls
     * back to the stored project_size and uses the exception message as the error key.
     */
    public static SizeResult resolveSizeResult(DirectoryState directoryState, String str) {
        String projectId = extractProjectIdFromConfig(str);
        if (projectId == null) {
            return new KnownBytes(0L);
        }
        if (directoryState.equals(NoLocation.INSTANCE)) {
            return new KnownBytes(0L);
        }
        if (directoryState instanceof Unavailable) {
            return new SizeError(((Unavailable) directoryState).reason);
        }
        // Any DirectoryState other than the three handled kinds is treated as impossible and
        // throws.
        if (!(directoryState instanceof ReadyState)) {
            throw new NoWhenBranchMatchedException();
        }
        File projectDir = new File(((ReadyState) directoryState).baseDir, projectId);
        FileStat it;
        try {
            it = MultiCallback.statFile(projectDir.getPath());
        } catch (IOException e) {
            String message = e.getMessage();
            return new SizeError(message != null ? message : "");
        } catch (SecurityException e2) {
            String message = e2.getMessage();
            return new SizeError(message != null ? message : "sce_security_error");
        }
        // A project directory that is missing or not a directory counts as 0 bytes rather than an
        // error.
        if (it != null && it.type == FileType.DIRECTORY) {
            try {
                return new KnownBytes(sizeOfDirectory(projectDir, true));
            } catch (IOException e) {
                String message = e.getMessage();
                return resolveProjectSize(projectDir, message != null ? message : "");
            } catch (SecurityException e2) {
                String message = e2.getMessage();
                return resolveProjectSize(projectDir, message != null ? message : "sce_security_error");
            }
        }
        return new KnownBytes(0L);
    }

    /**
     * Appends the platform separator unless it is already last, so /a and /a/ both become /a/;
     * callers append child names straight onto the result.
     */
    public static String withTrailingSeparator(String p) {
        char separator = File.separatorChar;
        return StringsKt.endsWith((CharSequence) p, separator, false) ? p : p + separator;
    }

    /**
     * Collects candidate app directories. Each user root is canonicalized and de-duplicated by
     * path, and every direct child that is a directory, is not in reservedDirNames and does not
     * start with app_ is kept. Roots that fail canonicalization, stat or listing are skipped
     * silently, so the result may be empty; order follows the roots and then each listing.
     */
    public static PreScannedUserRoots collectAppDirs(ArrayList<File> userRoots) {
        HashSet<String> seen = new HashSet<>();
        ArrayList<File> result = new ArrayList<>();
        for (Object element : userRoots) {
            File root = (File) element;
            File canonicalRoot;
            try {
                canonicalRoot = root.getCanonicalFile();
            } catch (Throwable e) {
                canonicalRoot = null;
            }
            // seen.add returns false for a repeat, so two root paths resolving to the same place
            // are scanned once.
            if (canonicalRoot == null || !seen.add(canonicalRoot.getPath())) {
                continue;
            }
            FileStat rootStat;
            try {
                rootStat = MultiCallback.statFile(canonicalRoot.getPath());
            } catch (Throwable e) {
                rootStat = null;
            }
            if (rootStat != null && rootStat.type == FileType.DIRECTORY) {
                String[] childrenNames = canonicalRoot.list();
                if (childrenNames == null) {
                    continue;
                }
                String prefix = withTrailingSeparator(canonicalRoot.getPath());
                for (String name : childrenNames) {
                    if (!reservedDirNames.contains(name)) {
                        if (!StringsKt.startsWith(name, "app_", false)) {
                            String candidatePath = prefix + name;
                            FileStat candidateStat;
                            try {
                                candidateStat = MultiCallback.statFile(candidatePath);
                            } catch (Throwable e) {
                                candidateStat = null;
                            }
                            if (candidateStat != null && candidateStat.type == FileType.DIRECTORY) {
                                result.add(new File(candidatePath));
                            }
                        }
                    }
                }
            }
        }
        return new PreScannedUserRoots(result);
    }

    /**
     * Yields ReadyState holding the canonical source directory when it exists as a directory,
     * NoLocation when it is absent or not a directory, and Unavailable when canonicalization
     * throws. A SecurityException without a message uses the reason sce_security_error.
     */
    public static DirectoryState resolveUpdateDir(File tapRoot) {
        try {
            File canonicalTapRoot = tapRoot.getCanonicalFile();
            File insideSrcDir = getUpdateSrcDir(canonicalTapRoot);
            if (insideSrcDir.exists() && insideSrcDir.isDirectory()) {
                File canonicalSrc = insideSrcDir.getCanonicalFile();
                if (canonicalSrc.isDirectory()) {
                    return new ReadyState(canonicalSrc);
                }
            }
            return NoLocation.INSTANCE;
        } catch (IOException e) {
            String message = e.getMessage();
            return new Unavailable(message != null ? message : "");
        } catch (SecurityException e2) {
            String tag = e2.getMessage();
            if (tag == null) {
                tag = "sce_security_error";
            }
            return new Unavailable(tag);
        }
    }

    /**
     * Returns the directory only when it stats as a directory, is already in canonical form, and
     * has the canonical root as its parent; a failed check, an IOException or a SecurityException
     * all yield null.
     */
    public static File getCanonicalDir(File tapRoot) {
        try {
            File canonicalRoot = tapRoot.getCanonicalFile();
            File dir = new File(canonicalRoot, "");
            FileStat stat = MultiCallback.statFile(dir.getPath());
            if ((stat != null ? stat.type : null) == FileType.DIRECTORY) {
                File canonicalDir = dir.getCanonicalFile();
                if (Objects.equals(canonicalDir, dir)) {
                    if (Objects.equals(canonicalDir.getParentFile(), canonicalRoot)) {
                        return canonicalDir;
                    }
                }
            }
        } catch (IOException | SecurityException e) {
        }
        return null;
    }

    /**
     * Joins a fixed relative path onto the given directory without touching the file system;
     * resolveUpdateDir does the existence and type checks.
     */
    public static File getUpdateSrcDir(File sdkDir) {
        return new File(new File(sdkDir, ""), "update/tapcode-sce.spark.xd.com/src");
    }

    /**
     * Depth-first size sum using an explicit stack rather than recursion, so a deep tree does not
     * grow the call stack. With failFast off an unreadable directory is skipped and the sum
     * continues; with it on, the first one aborts with an IOException naming the folder.
     */
    public static long sizeOfDirectory(File rootDir, boolean failFast) throws IOException {
        ArrayDeque<File> stack = new ArrayDeque<>();
        stack.addLast(rootDir);
        long size = 0;
        while (!stack.isEmpty()) {
            File current = stack.removeLast();
            String[] childrenNames = current.list();
            // rootDir goes through this same check, so a non-directory root gives 0 when lenient
            // or throws when failFast is on.
            if (childrenNames == null) {
                if (failFast) {
                    throw new IOException("无法读取目录: " + current.getName());
                }
                continue;
            }
            String prefix = withTrailingSeparator(current.getPath());
            for (String str : childrenNames) {
                String childPath = prefix + str;
                // Each child is stat'd by its joined path, and a null stat leaves that entry out
                // of the sum.
                FileStat childStat = MultiCallback.statFile(childPath);
                if (childStat != null) {
                    switch (childStat.type.ordinal()) {
                        case 0:
                            size += childStat.size;
                            break;
                        case 1:
                            stack.addLast(new File(childPath));
                            break;
                        case 2:
                        case 3:
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Size of one path by its type: a file's own size, a directory summed with failFast off, and 0
     * for a null stat or for the other two types.
     */
    public static long sizeOfFileOrDir(File f) throws IOException {
        FileStat stat = MultiCallback.statFile(f.getPath());
        if (stat == null) {
            return 0L;
        }
        switch (stat.type.ordinal()) {
            case 0:
                return stat.size;
            case 1:
                return sizeOfDirectory(f, false);
            case 2:
            case 3:
                return 0L;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
