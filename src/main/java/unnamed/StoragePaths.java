/*
 * Builds per-user, per-app directory paths under a root directory chosen by the subclass, with the
 * layout <files>/<userIdMd5>/<appId>/temp, store and usr. moveToTrash renames each existing
 * directory to a ".trash-" sibling in the app directory and returns the renamed ones.
 * scheduleTrashSweep passes the distinct parent directories of the three paths to SetFlushTask on
 * a daemon thread. Paths are rebuilt on every call, so they follow the current appId.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;

public abstract class StoragePaths {
    public final Context context;
    /**
     * Mutable, unlike userIdMd5; changing it moves every later path to the new app directory.
     */
    public String appId;
    public final String userIdMd5;

    public abstract String getChannel();

    public abstract String getRegion();

    public abstract GameDirType getStorageRoot();

    public abstract String getVersion();

    public abstract String getSecret();

    public StoragePaths(Context context, String appId, String userIdMd5) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        this.context = context;
        this.appId = appId;
        this.userIdMd5 = userIdMd5;
    }

    public String getTempPath() {
        // Example: files path "/data/f", user "ab" and app "g1" give "/data/f/ab/g1/temp".
        return GameFileUtil.getFilesPath(this.context, getStorageRoot()) + "/" + this.userIdMd5 + "/" + this.appId + "/temp";
    }

    public String getStorePath() {
        return GameFileUtil.getFilesPath(this.context, getStorageRoot()) + "/" + this.userIdMd5 + "/" + this.appId + "/store";
    }

    public String getUserDataPath() {
        String str = GameFileUtil.getFilesPath(this.context, getStorageRoot()) + "/" + this.userIdMd5 + "/" + this.appId + "/usr";
        // Logs on every call, including the internal calls from scheduleTrashSweep and
        // moveToTrash.
        CommonUtils.logInfo("getUserDataPath: ", str, ContainerLog.defaultLogger, getChannel());
        return str;
    }

    public static void scheduleTrashSweep(StoragePaths storagePaths) {
        // All three paths share the parent <files>/<userIdMd5>/<appId>, so the set normally holds
        // a single directory.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        File parentFile = new File(storagePaths.getTempPath()).getParentFile();
        if (parentFile != null) {
            linkedHashSet.add(parentFile);
        }
        File parentFile2 = new File(storagePaths.getStorePath()).getParentFile();
        if (parentFile2 != null) {
            linkedHashSet.add(parentFile2);
        }
        File parentFile3 = new File(storagePaths.getUserDataPath()).getParentFile();
        if (parentFile3 != null) {
            linkedHashSet.add(parentFile3);
        }
        if (!linkedHashSet.isEmpty()) {
            Thread thread = new Thread(new SetFlushTask(linkedHashSet, 0), "lite-trash-sweep");
            // As a daemon thread, the sweep does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    // Renames each existing directory to a ".trash-" sibling; deletes it in place when that fails.
    public final ArrayList moveToTrash() {
        Iterable listOf = (Iterable) ArraysKt.asList(new File[]{new File(getTempPath()), new File(getStorePath()), new File(getUserDataPath())});
        ArrayList collection = new ArrayList();
        Iterator it = listOf.iterator();
        while (it.hasNext()) {
            File target = (File) it.next();
            Intrinsics.checkNotNullParameter(target, "target");
            File file = null;
            // Directories that do not exist are skipped.
            if (target.exists()) {
                File parentFile = target.getParentFile();
                if (parentFile != null) {
                    // The random UUID keeps the name distinct from trash left by earlier calls.
                    File file2 = new File(parentFile, ".trash-" + UUID.randomUUID());
                    if (target.renameTo(file2)) {
                        file = file2;
                    } else {
                        FilesKt.deleteRecursively(target);
                    }
                } else {
                    FilesKt.deleteRecursively(target);
                }
            }
            // Only renamed directories are returned; directories deleted in place or missing are
            // not.
            if (file != null) {
                collection.add(file);
            }
        }
        return collection;
    }
}
