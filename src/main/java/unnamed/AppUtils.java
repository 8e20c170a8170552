package unnamed;

import android.content.Context;
import android.content.res.Resources;

public abstract class AppUtils {
    /**
     * The system's status bar height in pixels, or 0 where the platform does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
