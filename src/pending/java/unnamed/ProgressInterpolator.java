/*
 * Maps an elapsed time into an output range using interpolate. The constructor computes result
 * once from the range it is given.
 */
package unnamed;

public final class ProgressInterpolator {
    public final long startTime;
    public final long elapsedTime;
    public long lastTime;
    public long inputEnd;
    public long outputStart;
    public long outputEnd;
    public final long lagOffset;
    public long result;

    public ProgressInterpolator(long startTime, long elapsedTime, long inputEnd, long outputStart, long outputEnd, long lagOffset) {
        this.startTime = startTime;
        this.elapsedTime = elapsedTime;
        this.lastTime = 0L;
        this.inputEnd = inputEnd;
        this.outputStart = outputStart;
        this.outputEnd = outputEnd;
        this.lagOffset = lagOffset;
        // The input range starts at 0 here, so elapsedTime is scaled directly against inputEnd.
        this.result = interpolate(elapsedTime, 0L, inputEnd, outputStart, outputEnd, lagOffset);
    }

    // Maps value linearly from [inputStart, inputEnd] onto [outputStart, outputEnd - 1], backing off by lag and a twentieth of the offset
    public static long interpolate(long value, long inputStart, long inputEnd, long outputStart, long outputEnd, long lag) {
        // Each range must span more than one unit. Otherwise outputStart is returned unscaled,
        // which also avoids dividing by a zero-width input range.
        if (outputStart + 1L < outputEnd && inputStart + 1L < inputEnd) {
            value = (long) ((float) (value - inputStart) * ((float) (outputEnd - outputStart) / (float) (inputEnd - inputStart)));
            // Example: value 50 over [0, 100] onto [0, 200] with lag 5 scales to 100. Then 100 + 0
            // - 5 - 100/20 = 90, which lies inside the clamp bounds [0, 199].
            return MathUtils.clamp(value + outputStart - lag - value / 20L, outputStart, outputEnd - 1L);
        } else {
            return outputStart;
        }
    }
}
