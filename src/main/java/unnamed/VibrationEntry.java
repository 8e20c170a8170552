package unnamed;

import android.os.Vibrator;

/**
 * A vibrator device in VibratorRegistry's entries: its id and its vibrator.
 */
public final class VibrationEntry {
    public final int id;
    public final Vibrator vibrator;

    public VibrationEntry(int id, Vibrator vibrator) {
        this.id = id;
        this.vibrator = vibrator;
    }
}
