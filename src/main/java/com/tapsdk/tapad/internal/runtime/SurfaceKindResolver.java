package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * The surface kind an ad is shown in, as the core's present and admission calls take it (the
 * values of the surface launcher's kinds): 1 portrait, 2 landscape, 3 portrait translucent, 4
 * landscape translucent.
 */
public final class SurfaceKindResolver {
    private SurfaceKindResolver() {
    }

    public static int resolve(boolean portrait, boolean translucent) {
        int kind = portrait ? 1 : 2;
        return translucent ? kind + 2 : kind;
    }

    /** A missing activity counts as portrait. */
    public static int resolve(Activity activity, boolean translucent) {
        return resolve(isPortrait(activity), translucent);
    }

    public static int resolve(View container) {
        return resolve(container == null || isPortrait(container.getContext()), false);
    }

    private static boolean isPortrait(Context context) {
        return context == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
