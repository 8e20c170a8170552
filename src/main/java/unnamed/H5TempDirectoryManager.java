package unnamed;

import com.taptap.h5game.container.H5GameActivity;

import java.io.File;

/** The running H5 game's temporary directory, under the cache directory and named by app id. */
public final class H5TempDirectoryManager {
    public final String tag = "H5TempDirectoryManager";
    public final H5GameActivity activity;
    public String appId;

    public H5TempDirectoryManager(H5GameActivity activity) {
        this.activity = activity;
        this.appId = activity.getAppId();
    }

    public final String getDirectoryPath() {
        return new File(new File(activity.getCacheDir(), "h5_temp"), appId).getPath();
    }
}
