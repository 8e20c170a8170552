/*
 * Maps the virtual paths a game uses onto real directories held by a StoragePaths instance, and
 * exposes those directories through the PathResolver getters. Most getters return a StoragePaths
 * value directly, while the cloud-save and online-battle paths are built by GameFileUtil from the
 * context and the storage root. resolvePath first rejects any path with a '..' segment. It then
 * tries the prefixes in order: the secret prefix maps to the temp path, the region prefix to the
 * store path, and the version prefix to the user-data path. Anything else goes under the code
 * directory.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilePathHelper implements PathResolver {
    public final StoragePaths fileProcessor;
    public final String codeDirectory;

    public FilePathHelper(StoragePaths fileProcessor, String codeDirectory) {
        Intrinsics.checkNotNullParameter(fileProcessor, "fileProcessor");
        this.fileProcessor = fileProcessor;
        this.codeDirectory = codeDirectory;
    }

    @Override
    public final String getRegionPath() {
        return fileProcessor.getRegion();
    }

    @Override
    public final String getCloudSavePath() {
        return GameFileUtil.getCloudSavePath(fileProcessor.context, fileProcessor.getStorageRoot());
    }

    @Override
    public final String getStorePath() {
        return fileProcessor.getStorePath();
    }

    @Override
    public final String getUserDataPath() {
        return fileProcessor.getUserDataPath();
    }

    @Override
    public final String getTempPath() {
        return fileProcessor.getTempPath();
    }

    @Override
    public final String getOnlineBattlePath() {
        GameDirType type = fileProcessor.getStorageRoot();
        Intrinsics.checkNotNullParameter(type, "type");
        return GameFileUtil.getFilesPath(fileProcessor.context, type).concat("/onlinebattle");
    }

    @Override
    public final String getSecretPath() {
        return fileProcessor.getSecret();
    }

    /**
     * Returns null for a '..' segment, or when a path outside the known prefixes meets a null code
     * directory or starts with a dot. Prefixes are compared case-sensitively, since the last
     * argument is ignoreCase. With secret prefix S and temp path T, "S/a.txt" passes T and
     * "/a.txt" to concatPair.
     */
    @Override
    public final String resolvePath(String str) {
        LogChannel logger = ContainerLog.logger;
        Intrinsics.checkNotNullParameter(str, "path");
        // Runs before any prefix match, so "S/../x" is refused even though it starts with a known
        // prefix.
        if (hasParentSegment(str)) {
            logger.warn("FilePathHelperImpl", "不支持相对路径");
            return null;
        }
        StoragePaths fileProcessor2 = this.fileProcessor;
        // The secret prefix is tried first, then region, then version, so if one prefix begins
        // with another, the earlier check wins.
        if (StringsKt.startsWith(str, fileProcessor2.getSecret(), false)) {
            if (StringsKt.startsWith(str, fileProcessor2.getSecret(), false)) {
                String finalPath = MiscUtils.concatPair(fileProcessor2.getTempPath(), str.substring(fileProcessor2.getSecret().length()));
                logger.debug("FilePathHelperImpl", CommonUtils.concatFour("origin path: ", str, ", resolve path: ", finalPath));
                return finalPath;
            }
        } else if (StringsKt.startsWith(str, fileProcessor2.getRegion(), false)) {
            if (StringsKt.startsWith(str, fileProcessor2.getRegion(), false)) {
                String finalPath2 = MiscUtils.concatPair(fileProcessor2.getStorePath(), str.substring(fileProcessor2.getRegion().length()));
                logger.debug("FilePathHelperImpl", CommonUtils.concatFour("origin path: ", str, ", resolve path: ", finalPath2));
                return finalPath2;
            }
        } else if (!StringsKt.startsWith(str, fileProcessor2.getVersion(), false)) {
            String codeDirectory2 = this.codeDirectory;
            if (codeDirectory2 == null) {
                logger.warn("FilePathHelperImpl", "code directory is null, can not resolve code path");
                return null;
            } else if (StringsKt.startsWith(str, ".", false) || StringsKt.startsWith(str, "..", false)) {
                logger.warn("FilePathHelperImpl", "不支持相对路径");
                return null;
            } else {
                // A leading slash is added when missing, so "main.js" and "/main.js" both pass
                // "/main.js" to concatPair.
                String finalPath3 = MiscUtils.concatPair(codeDirectory2, StringsKt.startsWith(str, "/", false) ? str : "/".concat(str));
                logger.debug("FilePathHelperImpl", CommonUtils.concatFour("origin path: ", str, ", resolve path: ", finalPath3));
                return finalPath3;
            }
        } else if (StringsKt.startsWith(str, fileProcessor2.getVersion(), false)) {
            String finalPath4 = MiscUtils.concatPair(fileProcessor2.getUserDataPath(), str.substring(fileProcessor2.getVersion().length()));
            logger.debug("FilePathHelperImpl", CommonUtils.concatFour("origin path: ", str, ", resolve path: ", finalPath4));
            return finalPath4;
        }
        return null;
    }

    /**
     * Splits on forward and back slashes and matches whole segments only, so "a..b" is not caught
     * but "a\..\b" is.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
