package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Whether an H5 game has files on this device (GameLaunchController's warm/cold probe): the H5
 * game dirs hold one folder per account, each with a folder per game (the layout
 * GameFileUtil.deleteMultiAccountAppCache clears).
 */
public final class H5CacheProbe {
    private H5CacheProbe() {
    }

    public static boolean isCached(Context context, String appId) {
        // Names that could leave an account folder are never looked up.
        if (appId == null || appId.trim().isEmpty() || appId.equals(".") || appId.equals("..")
                || appId.indexOf('/') >= 0 || appId.indexOf('\\') >= 0 || appId.indexOf('\0') >= 0) {
            return false;
        }
        for (File base : GameFileUtil.getH5GameDirs(context)) {
            File[] accounts = base.listFiles();
            if (accounts == null) {
                continue;
            }
            for (File account : accounts) {
                if (GameFileUtil.KNOWN_DIR_NAMES.contains(account.getName())) {
                    continue;
                }
                String[] entries = new File(account, appId).list();
                if (entries != null && entries.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
