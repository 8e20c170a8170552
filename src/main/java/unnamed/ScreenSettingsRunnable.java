/*
 * Runnable whose action depends on the constructor that built it. An argument statically typed as
 * SDLActivity selects the first constructor, mode 0, which requests a screen orientation from the
 * landscape flag. Other activities get mode 1, which adds or clears FLAG_SECURE on the window
 * according to that same flag.
 */
package unnamed;

import android.view.WindowManager;
import android.app.Activity;
import android.util.Log;

import org.libsdl.urhox.SDLActivity;

public final class ScreenSettingsRunnable implements Runnable {
    public final Activity target;
    public final boolean landscape;
    public final int mode;

    public ScreenSettingsRunnable(SDLActivity target, boolean landscape) {
        this.mode = 0;
        this.target = target;
        this.landscape = landscape;
    }

    public ScreenSettingsRunnable(Activity target, boolean landscape) {
        this.mode = 1;
        this.landscape = landscape;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean landscape = this.landscape;
                // 11: user landscape, 1: portrait
                int rotation = landscape ? 11 : 1;
                Log.v("SDL", "setLandscape isLandscape=" + landscape + " orientation=" + rotation);
                ((SDLActivity) this.target).setRequestedOrientation(rotation);
                break;
            }
            default:
                // Exceptions from reaching the window are logged and swallowed, so mode 1 never
                // throws out of run.
                try {
                    boolean landscape = this.landscape;
                    Activity target = this.target;
                    if (landscape) {
                        target.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        target.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                } catch (Exception ex) {
                    Log.e("THEMIS-LITE", "k7N4x2Lp failed: " + ex.getMessage());
                }
                break;
        }
    }
}
