/*
 * Computes where an instant game's files live on disk. There is a root under the app's cache, one
 * directory per app id, and below that release, resource and per-environment, per-version package
 * directories ending in package.zip. Only File paths are built; nothing here creates or checks the
 * files. The app-level helpers return null when the app id or environment they need is missing.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import unnamed.MiscUtils;

public final class DownloaderUtils {

    private static final String PACKAGE_NAME = "package.zip";

    public static final DownloaderUtils INSTANCE = new DownloaderUtils();

    private DownloaderUtils() {
    }

    @Nullable
    public final File getAppRootDir(@NotNull Context context, @Nullable String appId) {
        if (appId != null) {
            if (appId.length() != 0) {
                return new File(MiscUtils.concatTriple(getRootDir(context), "/", appId));
            }
        }

        return null;
    }

    /**
     * Appends "/release" to the app root, the same directory getAppPackageDir uses when env is
     * "release".
     */
    @Nullable
    public final File getReleaseAppRootDir(@NotNull Context context, @Nullable String appId) {
        File dir = getAppRootDir(context, appId);
        if (dir != null) {
            String parent = dir.getAbsolutePath();
            return parent == null ? null : new File(parent.concat("/release"));
        } else {
            return null;
        }
    }

    @Nullable
    public final File getResourceDir(@NotNull Context context, @Nullable String appId) {
        File dir = getAppRootDir(context, appId);
        if (dir != null) {
            String parent = dir.getAbsolutePath();
            return new File(MiscUtils.concatPair(parent, "/resource"));
        } else {
            return null;
        }
    }

    @NotNull
    public final String getRootDir(@NotNull Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    String dataDir = applicationInfo.dataDir;
                    if (dataDir != null && dataDir.length() > 0) {
                        cacheDir = new File(dataDir, "cache");
                    }
                }
            }
        }

        String rootDir;
        if (cacheDir != null) {
            rootDir = (new File(cacheDir, "instantgame")).getAbsolutePath();
        } else {
            rootDir = "instantgame";
        }

        return rootDir;
    }

    @Nullable
    public final File getAppPackage(@NonNull Context context, @Nullable MiniAppBean miniAppBean, @Nullable MiniAppVersionBean miniAppVersionBean, @NonNull String envVersion) {
        String appDir = this.getAppPackageDir(context, miniAppBean, miniAppVersionBean, envVersion);
        // Appends package.zip to the directory from getAppPackageDir and passes a null from it
        // through.
        return appDir != null ? new File(appDir.concat("/package.zip")) : null;
    }

    @Nullable
    public final String getAppPackageDir(@NonNull Context context, @Nullable MiniAppBean miniAppBean, @Nullable MiniAppVersionBean miniAppVersionBean, @NonNull String envVersion) {
        // A null app bean leaves appId null, which makes the result null. A null version bean
        // gives versionCode -1 and packageId 0, so the path ends in "/env/-1".
        String appId = miniAppBean != null ? miniAppBean.getId() : null;
        int versionId = miniAppVersionBean != null ? miniAppVersionBean.getVersionId() : -1;
        int packageId = miniAppVersionBean != null ? miniAppVersionBean.getPackageId() : 0;
        return this.getAppPackageDir(context, appId, versionId, envVersion, packageId);
    }

    @Nullable
    public final File getAppPackage(@NonNull Context context, @Nullable String appId, int versionCode, @NonNull String env, int packageId) {
        String appDir = this.getAppPackageDir(context, appId, versionCode, env, packageId);
        return appDir != null ? new File(appDir.concat("/package.zip")) : null;
    }

    @Nullable
    public final String getAppPackageDir(@NonNull Context context, @Nullable String appId, int versionCode, @NonNull String env, int packageId) {
        // An empty env is rejected before any path work, so no directory with an empty env segment
        // is produced.
        if (env.length() == 0) {
            return null;
        }
        File appRootDir = this.getAppRootDir(context, appId);
        if (appRootDir != null) {
            String appPath = appRootDir.getAbsolutePath();
            if (appPath != null) {
                // packageId 0 leaves out the package segment. For example, appId "g1", env
                // "release" and versionCode 3 give root/g1/release/3, while packageId 7 gives
                // root/g1/release/3/7.
                if (packageId == 0) {
                    return appPath + "/" + env + "/" + versionCode;
                }
                return appPath + "/" + env + "/" + versionCode + "/" + packageId;
            }
        }
        return null;
    }
}
