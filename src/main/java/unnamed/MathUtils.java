package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Interpolation and clamping for the pull animations, and the client time the host's signed
 * requests carry.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** start at fraction 0, end at fraction 1, linear between. */
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * The time in UTC with milliseconds, the form the heartbeat payload gives its sample time in
     * (Revision.sampledAt).
     */
    public static String formatClientTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }
}
