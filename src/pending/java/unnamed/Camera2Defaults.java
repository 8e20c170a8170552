/*
 * Default camera values: a 320x240 fallback size, a shared AreaComparator built with false, and,
 * per instance, the video-recording quirk looked up in QuirkStore.INSTANCE.
 */
package unnamed;

import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.RepeatingStreamConstraintForVideoRecordingQuirk;

public final class Camera2Defaults {
    public static final Size DEFAULT_SIZE = new Size(320, 240);
    public static final AreaComparator DEFAULT_CONFIG = new AreaComparator(false);
    public final RepeatingStreamConstraintForVideoRecordingQuirk repeatingStreamQuirk =
            (RepeatingStreamConstraintForVideoRecordingQuirk) QuirkStore.INSTANCE.get(RepeatingStreamConstraintForVideoRecordingQuirk.class);
}
