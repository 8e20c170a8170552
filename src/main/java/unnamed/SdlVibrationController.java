/*
 * Drives a device's vibrator from an intensity in the range 0 to 1, scaled to 0–255. Unknown
 * device ids are ignored. Zero, or an intensity that rounds below 1, cancels vibration; otherwise
 * an amplitude effect plays, falling back to a plain timed vibration if that throws.
 */
package unnamed;

import android.util.Log;

public final class SdlVibrationController extends VibratorRegistry {

    @Override
    public final void vibrate(float val, int deviceId, int duration) {
        VibrationEntry wrapper = this.findById(deviceId);
        if (wrapper == null) {
            return;
        }

        Log.d("SDL", "Rtest: Vibe with intensity " + val + " for " + duration);
        if (val == 0) {
            VibrationEntry wrapperZero = this.findById(deviceId);
            if (wrapperZero != null) {
                wrapperZero.vibrator.cancel();
            }
            return;
        }

        // For example, 0.5 becomes 128, 0.001 becomes 0 and cancels, 1.5 is clamped to 255, and
        // any negative value cancels.
        int intensity = Math.round(val * 255);
        if (intensity > 255) {
            intensity = 255;
        }

        if (intensity >= 1) {
            try {
                wrapper.vibrator.vibrate(AndroidApiHelper.createVibrationEffect(intensity, duration));
            } catch (Exception e) {
                wrapper.vibrator.vibrate(duration);
            }
        } else {
            VibrationEntry wrapperLow = this.findById(deviceId);
            if (wrapperLow != null) {
                wrapperLow.vibrator.cancel();
            }
        }
    }
}
