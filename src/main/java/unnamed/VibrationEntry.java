package unnamed;

import android.os.Vibrator;

/**
 * A vibrator device in VibratorRegistry's entries: its id (a) and its vibrator, which
 * VibratorRegistry reads as c and SdlVibrationController as vibrator.
 */
public final class VibrationEntry {
    public final int a;
    public final Vibrator c;
    public final Vibrator vibrator;

    public VibrationEntry(int id, Vibrator vibrator) {
        this.a = id;
        this.c = vibrator;
        this.vibrator = vibrator;
    }
}
