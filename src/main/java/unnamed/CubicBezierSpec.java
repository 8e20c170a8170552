/*
 * Reads an animation config from a JSON object, checks every numeric field against a fixed range,
 * and keeps only the four cubic-bezier control values, the underlay parallax and the settle
 * duration. parse builds an instance only when every check through isInRange passes, and returns
 * null otherwise. bezierCoordinate evaluates one axis of the curve from two of the stored control
 * values.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parsed cubic-bezier payload. */
public final class CubicBezierSpec {
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    public final float underlayParallax;
    // Settle duration in milliseconds, rounded from the configured value.
    public final long settleDurationMs;

    /**
     * c must hold at least four values, and only the first four are read, in the order x1, y1, x2,
     * y2.
     */
    public CubicBezierSpec(float underlayParallax, long settleDurationMs, float[] c) {
        this.underlayParallax = underlayParallax;
        this.settleDurationMs = settleDurationMs;
        this.x1 = c[0];
        this.y1 = c[1];
        this.x2 = c[2];
        this.y2 = c[3];
    }

    /** Cubic Bezier coordinate from control values P0=0, P1, P2, P3=1 at t∈[0,1]. */
    public static float bezierCoordinate(float t, float p1, float p2) {
        // The P0 term is dropped because P0 is 0. Example: t=0.5, p1=0.25, p2=0.75 gives
        // 3·0.25·0.5·0.25 + 3·0.5·0.25·0.75 + 0.125 = 0.09375 + 0.28125 + 0.125 = 0.5.
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    // Accepts [x1,y1,x2,y2] with x in [0,1] and y in [-10,10]; returns null for anything out of range.
    public static CubicBezierSpec parse(JSONObject config) {
        JSONArray arr = config.optJSONArray("cubicBezier");
        if (arr == null || arr.length() != 4) return null;
        float[] coords = new float[4];
        for (int i = 0; i < 4; i++) {
            // A missing or non-numeric entry becomes NaN, which isInRange rejects, so parse then
            // returns null.
            coords[i] = (float) arr.optDouble(i, Double.NaN);
        }
        // edgeWidthDp, completionProgress and flingVelocityDpPerSecond are only validated; the
        // built instance keeps none of them.
        float edgeWidthDp = (float) config.optDouble("edgeWidthDp", Double.NaN);
        float underlayParallax = (float) config.optDouble("underlayParallax", Double.NaN);
        float completionProgress = (float) config.optDouble("completionProgress", Double.NaN);
        float flingVelocityDpPerSecond = (float) config.optDouble("flingVelocityDpPerSecond", Double.NaN);
        float settleDurationMs = (float) config.optDouble("settleDurationMs", Double.NaN);
        // Float.MIN_VALUE as the lower bound makes 0 fail, so edge width and completion progress
        // must be strictly positive, while parallax and fling velocity may be 0.
        if (!isInRange(edgeWidthDp, Float.MIN_VALUE, 200f)
            || !isInRange(underlayParallax, 0f, 1f)
            || !isInRange(completionProgress, Float.MIN_VALUE, 1f)
            || !isInRange(settleDurationMs, 1f, 2000f)
            || !isInRange(flingVelocityDpPerSecond, 0f, 20_000f)
            || !isInRange(coords[0], 0f, 1f)
            || !isInRange(coords[2], 0f, 1f)
            || !isInRange(coords[1], -10f, 10f)
            || !isInRange(coords[3], -10f, 10f)) {
            return null;
        }
        // settleDurationMs was read as a float and is rounded to the nearest long, so 249.6
        // becomes 250.
        return new CubicBezierSpec(
                underlayParallax,
                Math.round((double) settleDurationMs),
                coords);
    }

    public static boolean isInRange(float value, float minInclusive, float maxInclusive) {
        // NaN and infinities are rejected before the comparison, and both bounds count as valid
        // values.
        return !Float.isNaN(value)
                && !Float.isInfinite(value)
                && value >= minInclusive
                && value <= maxInclusive;
    }
}
