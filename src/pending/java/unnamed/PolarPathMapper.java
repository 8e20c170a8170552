/*
 * Maps a polar point onto a path: it resets the builder with scale times radius and the fixed
 * angles 180 and 90, then lines to (scale*radius, 0), since sin 90° is 1 and sin 0° is 0.
 */
package unnamed;

public final class PolarPathMapper extends AbstractTimeline {
    @Override // unnamed.AbstractTimeline
    public final void mapPolarPoint(PathBuilder pathBuilder, float scale, float radius) {
        pathBuilder.reset(scale * radius, 180.0f, 90.0f);
        double sin = Math.sin(Math.toRadians(90.0f));
        double radiusValue = radius;
        double scaleValue = scale;
        pathBuilder.lineTo((float) (sin * radiusValue * scaleValue), (float) (Math.sin(Math.toRadians(0.0f)) * radiusValue * scaleValue));
    }
}
