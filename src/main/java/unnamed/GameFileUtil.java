/*
 * Cleans per-account temporary folders for one app ID under a list of base directories, and
 * resolves the data, files, cache and game directory paths the app uses.
 * deleteMultiAccountAppCache walks each base path and treats every child directory that is neither
 * a known name nor 'app_'-prefixed as an account folder. It then removes the listed temp
 * subfolders of <account>/<appId> through deleteRecursively. Each level is re-resolved to its
 * canonical form and checked with isNotChildOf, so recursion descends only into real
 * subdirectories of the folder it came from. The game directory getters pass their candidates
 * through dedupeFiles, which drops nulls and paths that resolve to the same place.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class GameFileUtil {

    /**
     * Base-path children with these exact names are never taken as account folders; contains is a
     * case-sensitive string match, so a folder named 'Cache' would still be walked.
     */
    public static final Set KNOWN_DIR_NAMES = SetsKt.setOf(new String[]{
            "cloudsave",
            "onlinebattle",
            "files",
            "cache",
            "code_cache",
            "shared_prefs",
            "databases",
            "no_backup",
            "lib",
            "instantGame",
            "h5Game"
    });

    /**
     * Removed in this order inside each <account>/<appId>; the appId folder itself goes only if
     * nothing is left in it afterwards.
     */
    public static final List TEMP_SUBDIR_NAMES = CollectionsKt.listOf(new String[]{
            "usr",
            "store",
            "temp"
    });

    /**
     * For each base path and each account folder in it, deletes the temp subfolders of
     * <account>/<appId> and then the appId folder if it is empty; a failure on one entry is
     * swallowed and the walk moves on.
     */
    public static final void deleteMultiAccountAppCache(String appId, ArrayList<File> appBasePaths) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        // Rejects IDs that could name anything but one child folder: blank, '.', '..', or holding
        // a slash, a backslash or NUL; '../x', for instance, would otherwise point beside the
        // account folder instead of inside it.
        if (StringUtils.isBlank(appId) || appId.equals(".") || appId.equals("..") || StringUtils.containsChar(appId, '/') || StringUtils.containsChar(appId, '\\') || StringUtils.containsChar(appId, (char) 0)) {
            ContainerLog.logger.warn("GameFileUtil", "deleteMultiAccountAppCache skipped unsafe appId: " + appId);
            return;
        }
        Iterator basePathIterator = appBasePaths.iterator();
        while (basePathIterator.hasNext()) {
            File file = (File) basePathIterator.next();
            Object canonical = null;
            try {
                // The canonical form resolves links and '.' or '..', so the parent comparisons
                // below are made against the real base directory; a failure to resolve, or a path
                // that is missing or not a directory, skips this base path.
                canonical = file.getCanonicalFile();
            } catch (Throwable t) {
                canonical = ResultKt.createFailure(t);
            }
            canonical = (Object) (canonical instanceof Result.Failure ? (File) null : (File) canonical);
            if (canonical == null || !((File) canonical).exists() || !((File) canonical).isDirectory()) {
                continue;
            }
            File basePathCanon = (File) canonical;

            File[] children = basePathCanon.listFiles();
            if (children == null) {
                continue;
            }

            for (File accountDir : children) {
                // Fixed data folders, and just below 'app_'-prefixed ones (case-sensitive), are
                // never account folders.
                if (KNOWN_DIR_NAMES.contains(accountDir.getName())) {
                    continue;
                }

                String name = accountDir.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (StringsKt.startsWith(name, "app_", false)) {
                    continue;
                }

                // Skips symbolic links and entries whose canonical location is not directly inside
                // basePathCanon, so an account entry that points elsewhere is never walked.
                if (isNotChildOf(accountDir, basePathCanon)) {
                    continue;
                }

                if (!accountDir.isDirectory()) {
                    continue;
                }

                Object canonicalAccount = null;

                try {
                    canonicalAccount = accountDir.getCanonicalFile();
                } catch (Throwable t) {
                    canonicalAccount = ResultKt.createFailure(t);
                }

                if (canonicalAccount instanceof Result.Failure) {
                    canonicalAccount = null;
                }

                File accountDirCanon = (File) canonicalAccount;
                if (accountDirCanon == null) {
                    continue;
                }

                // With appId validated above, this is one level down, e.g.
                // <base>/<account>/<appId>.
                File appDir = new File(accountDirCanon, appId);
                if (!appDir.exists()) {
                    continue;
                }

                if (isNotChildOf(appDir, accountDirCanon)) {
                    continue;
                }

                if (!appDir.isDirectory()) {
                    continue;
                }

                Object canonicalApp = null;

                try {
                    canonicalApp = appDir.getCanonicalFile();
                } catch (Throwable t) {
                    canonicalApp = ResultKt.createFailure(t);
                }

                if (canonicalApp instanceof Result.Failure) {
                    canonicalApp = null;
                }

                File appDirCanon = (File) canonicalApp;

                Iterator subNameIterator;
                if (appDirCanon != null) {
                    subNameIterator = TEMP_SUBDIR_NAMES.iterator();
                } else {
                    continue;
                }

                while (subNameIterator.hasNext()) {
                    String sub = (String) subNameIterator.next();
                    File target = new File(appDirCanon, sub);
                    // exists() is false for a dangling link, so the link test keeps such an entry
                    // on the delete path instead of leaving it behind; deleteRecursively then
                    // removes just the link.
                    if (!target.exists()) {
                        if (!isSymbolicLink(target)) {
                            continue;
                        }
                    }

                    // appDirCanon is passed as trustedRoot, so only entries whose canonical parent
                    // is the app folder itself get descended into.
                    deleteRecursively(target, appDirCanon);
                }

                // The app folder goes only when listing succeeds and shows it empty; if any other
                // entry remains, or listing fails, it stays.
                File[] subLs = appDirCanon.listFiles();

                if (subLs != null) {
                    if (subLs.length == 0) {
                        try {
                            appDirCanon.delete();
                        } catch (Throwable t) {
                            ResultKt.createFailure(t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes target, descending only when it is a real directory directly under trustedRoot;
     * trustedRoot must already be canonical because File equality compares path strings, so a root
     * given as /data/./x would never equal the parent /data/x and nothing would be descended into.
     */
    public static final void deleteRecursively(File target, File trustedRoot) {
        // A link, or an entry that resolves outside trustedRoot, gets one delete(); that removes a
        // link itself and fails on a non-empty real directory, so its contents are not reached.
        if (isNotChildOf(target, trustedRoot)) {
            try {
                target.delete();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            return;
        }

        if (!target.isDirectory()) {
            try {
                target.delete();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            return;
        }

        Object canonical = null;

        try {
            canonical = target.getCanonicalFile();
        } catch (Throwable t) {
            canonical = ResultKt.createFailure(t);
        }

        File targetCanon = (File) (canonical instanceof Result.Failure ? (File) null : (File) canonical);
        if (targetCanon == null) {
            return;
        }

        // Descends only if the resolved directory still sits in trustedRoot under the same name;
        // each child is then checked against targetCanon, so the same rule holds at every level.
        if (Intrinsics.areEqual(targetCanon.getParentFile(), trustedRoot)) {
            if (Intrinsics.areEqual(targetCanon.getName(), target.getName())) {
                File[] subLs = targetCanon.listFiles();
                if (subLs != null) {
                    for (File subChild : subLs) {
                        Intrinsics.checkNotNull(subChild);
                        deleteRecursively(subChild, targetCanon);
                    }
                }

                // Children go first because delete() fails on a non-empty directory; if any child
                // survived, this directory stays in place.
                try {
                    targetCanon.delete();
                } catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
                return;
            }
        }

        try {
            target.delete();
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
    }

    /**
     * Keeps the first file seen for each canonical path, in input order; nulls are dropped, and a
     * path that cannot be canonicalized is keyed by its absolute path instead. E.g. (/a/b, null,
     * /a/./b) returns only /a/b.
     */
    public static final ArrayList<File> dedupeFiles(File... files) {
        Set set = (Set) (new LinkedHashSet());
        ArrayList result = (ArrayList) (new ArrayList(files.length));

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            if (file != null) {
                Object canonicalPath = null;

                try {
                    canonicalPath = file.getCanonicalPath();
                } catch (Throwable t) {
                    canonicalPath = ResultKt.createFailure(t);
                }

                if (ResultWrapper.exceptionOrNull(canonicalPath) != null) {
                    canonicalPath = (Object) file.getAbsolutePath();
                }

                if (set.add((String) canonicalPath)) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    public static final String getDataDirPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String absolutePath = context.getDataDir().getAbsolutePath();
        Intrinsics.checkNotNull(absolutePath);
        return absolutePath;
    }

    /**
     * The root under which InstantGameFileProcessor lays out <root>/<dirName>/<userIdMd5>/<appId>: the
     * app's data dir, whose instantGame folder getInstantGameDirs lists for the cache clean-up.
     */
    public static final String getRootPath(Context context) {
        return getDataDirPath(context);
    }

    /**
     * Appends '/cloudsave' to getFilesPath, which falls back to the data directory root when there
     * is no external files dir; the folder is not created here.
     */
    public static final String getCloudSavePath(Context context, GameDirType gameDirType) {
        Intrinsics.checkNotNullParameter(gameDirType, "type");
        String filesPath = getFilesPath(context, gameDirType);
        return filesPath + "/cloudsave";
    }

    public static final String getCachePath(Context context, GameDirType gameDirType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(gameDirType, "type");
        String typeDirName = gameDirType.dirName;

        String baseDir;
        String separator;

        // Without an external cache dir the path falls back under the data dir, which is why the
        // separator then adds 'cache'; a mkdirs failure is ignored, so the returned folder may not
        // exist.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            baseDir = externalCacheDir.getAbsolutePath();
            separator = "/";
        } else {
            baseDir = getDataDirPath(context);
            separator = "/cache/";
        }

        String cachePath = MiscUtils.concatTriple(baseDir, separator, typeDirName);

        File path = new File(cachePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        return cachePath;
    }

    /**
     * getExternalFilesDir gives null when shared storage is unavailable; the fallback is the data
     * dir root itself, with no dirName subfolder.
     */
    public static final String getFilesPath(Context context, GameDirType gameDirType) {
        Intrinsics.checkNotNullParameter(gameDirType, "type");
        String filesPath;
        File externalFilesDir = context.getExternalFilesDir(gameDirType.dirName);
        if (externalFilesDir != null) {
            filesPath = externalFilesDir.getAbsolutePath();
        } else {
            filesPath = null;
        }
        if (filesPath == null) {
            filesPath = getDataDirPath(context);
        }
        return filesPath;
    }

    /**
     * When external storage is present, returns the external 'h5Game' files folder followed by
     * <dataDir>/h5Game, deduplicated.
     */
    public static final ArrayList<File> getH5GameDirs(Context context) {
        GameDirType instantGame = GameDirType.INSTANT_GAME;
        File externalFilesDir = context.getExternalFilesDir("h5Game");

        File dataDir = new File(getDataDirPath(context));
        if (externalFilesDir != null) {
            return dedupeFiles(
                    new File[]{
                            externalFilesDir,
                            new File(dataDir, "h5Game")
                    }
            );
        } else {
            return dedupeFiles(
                    new File[]{
                            dataDir,
                            new File(dataDir, "h5Game")
                    }
            );
        }
    }

    /**
     * The internal <dataDir>/instantGame comes first; a null external folder is dropped by
     * dedupeFiles, so the list may hold a single entry.
     */
    public static final ArrayList<File> getInstantGameDirs(Context context) {
        GameDirType instantGame = GameDirType.INSTANT_GAME;
        return dedupeFiles(
                new File[]{
                        new File(getDataDirPath(context), "instantGame"),
                        context.getExternalFilesDir("instantGame")
                }
        );
    }

    /**
     * Files.isSymbolicLink needs API 26; on older releases, or on any error, this reports false
     * and link detection is off.
     */
    public static final boolean isSymbolicLink(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object isLink;

            try {
                isLink = Files.isSymbolicLink(file.toPath());
            } catch (Throwable t) {
                isLink = ResultKt.createFailure(t);
            }

            return (Boolean) (isLink instanceof Result.Failure ? Boolean.FALSE : isLink);
        }
        return false;
    }

    /**
     * True unless file is not a link and its canonical form has the same name as file and a parent
     * equal to parent, which must itself be canonical. With parent /r, a plain /r/a passes; where
     * link detection is off, a link /r/b to /r/c still fails because the resolved name c differs
     * from b.
     */
    public static final boolean isNotChildOf(File file, File parent) {
        if (isSymbolicLink(file)) {
            return true;
        }
        Object canonical = null;

        try {
            canonical = file.getCanonicalFile();
        } catch (Throwable t) {
            canonical = ResultKt.createFailure(t);
        }

        canonical = (Object) (canonical instanceof Result.Failure ? (File) null : (File) canonical);
        if (canonical != null) {
            if (Intrinsics.areEqual(((File) canonical).getParentFile(), parent) && Intrinsics.areEqual(((File) canonical).getName(), file.getName())) {
                return false;
            }

            return true;
        } else {
            return true;
        }
    }
}
