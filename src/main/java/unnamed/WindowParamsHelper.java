package unnamed;

import android.view.WindowManager;

/** API 28 window attributes of the ad activities. Callers check the API level. */
public abstract class WindowParamsHelper {

    /** How the window lays out around a display cutout. */
    public static void applyCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
