package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the page follows the system's predictive back gesture (assets/back-motion.json): a
 * piecewise-linear curve from the gesture's progress to the fraction the page is dragged back,
 * {"progress": [[0, 0], ..., [1, 1]]}, with x rising from 0 to 1 and y in 0..1.
 */
public final class BackMotionProfile {

    private final float[] xs;
    private final float[] ys;

    private BackMotionProfile(float[] xs, float[] ys) {
        this.xs = xs;
        this.ys = ys;
    }

    /** The profile, or null when the curve is missing or malformed. */
    public static BackMotionProfile parse(JSONObject json) {
        final JSONArray points = json == null ? null : json.optJSONArray("progress");
        if (points == null || points.length() < 2) {
            return null;
        }
        final float[] xs = new float[points.length()];
        final float[] ys = new float[points.length()];
        for (int index = 0; index < points.length(); index++) {
            final JSONArray point = points.optJSONArray(index);
            if (point == null || point.length() != 2) {
                return null;
            }
            final double x = point.optDouble(0, Double.NaN);
            final double y = point.optDouble(1, Double.NaN);
            if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1) || (index > 0 && !(x > xs[index - 1]))) {
                return null;
            }
            xs[index] = (float) x;
            ys[index] = (float) y;
        }
        if (xs[0] != 0f || xs[xs.length - 1] != 1f) {
            return null;
        }
        return new BackMotionProfile(xs, ys);
    }

    /** The page's back fraction at the gesture's progress (clamped to 0..1). */
    public float fractionAt(float progress) {
        final float x = Math.max(0f, Math.min(1f, progress));
        for (int index = 1; index < xs.length; index++) {
            if (x <= xs[index]) {
                final float t = (x - xs[index - 1]) / (xs[index] - xs[index - 1]);
                return ys[index - 1] + t * (ys[index] - ys[index - 1]);
            }
        }
        return ys[ys.length - 1];
    }
}
