/*
 * Builds the Android Path for an animated star or polygon from keyframe animations: point count,
 * position, rotation, outer and (star only) inner radius and roundedness. The constructor
 * registers every animation with the layer and subscribes this object to their updates. Any frame
 * change therefore calls invalidate, which clears the cached path and requests a redraw. getPath
 * rebuilds the path only when the cache flag is false, then runs it through the path modifiers
 * collected by setContents.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class PolystarContent implements ContentModel, ContentGroupHost, KeyPathElement {
    public final LottieDrawable drawable;
    public final String name;
    public final int shapeType;
    public final boolean hidden;
    public final FloatKeyframeAnimation points;
    public final KeyframeAnimation position;
    public final FloatKeyframeAnimation rotation;
    public final FloatKeyframeAnimation outerRadius;
    public final FloatKeyframeAnimation outerRoundedness;
    public final FloatKeyframeAnimation innerRadius;
    public final FloatKeyframeAnimation innerRoundedness;
    public final Path path = new Path();
    /**
     * Cache flag: true means path already reflects the current animation values; invalidate clears
     * it.
     */
    public boolean isPathValid;
    /**
     * Holds the path modifiers gathered in setContents; applyTransforms runs them over the built
     * path at the end of getPath.
     */
    public final DelegatingHolder pathModifiers = new DelegatingHolder(9);

    public PolystarContent(LottieDrawable drawable, BaseLayer layer, PolystarShapeData shapeData) {
        this.drawable = drawable;
        name = shapeData.name;
        shapeType = shapeData.type;
        hidden = shapeData.hidden;

        points = (FloatKeyframeAnimation) shapeData.points.createAnimation();
        position = shapeData.position.createAnimation();
        rotation = (FloatKeyframeAnimation) shapeData.rotation.createAnimation();
        outerRadius = (FloatKeyframeAnimation) shapeData.outerRadius.createAnimation();
        outerRoundedness = (FloatKeyframeAnimation) shapeData.outerRoundedness.createAnimation();
        // Only shapeType 1 creates the inner radius and roundedness animations; for any other type
        // both stay null and are neither registered nor listened to.
        if (shapeType == 1) {
            innerRadius = (FloatKeyframeAnimation) shapeData.innerRadius.createAnimation();
            innerRoundedness = (FloatKeyframeAnimation) shapeData.innerRoundedness.createAnimation();
        } else {
            innerRadius = null;
            innerRoundedness = null;
        }

        layer.addAnimation(points);
        layer.addAnimation(position);
        layer.addAnimation(rotation);
        layer.addAnimation(outerRadius);
        layer.addAnimation(outerRoundedness);
        if (shapeType == 1) {
            layer.addAnimation(innerRadius);
            layer.addAnimation(innerRoundedness);
        }
        // Each listener call routes to invalidate, so a changed keyframe value forces the next
        // getPath to rebuild.
        points.addUpdateListener(this);
        position.addUpdateListener(this);
        rotation.addUpdateListener(this);
        outerRadius.addUpdateListener(this);
        outerRoundedness.addUpdateListener(this);
        if (shapeType == 1) {
            innerRadius.addUpdateListener(this);
            innerRoundedness.addUpdateListener(this);
        }
    }

    @Override
    public final void invalidate() {
        isPathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public final void setContents(List contentsBefore, List contentsAfter) {
        // The list must be an ArrayList or the cast throws; contentsAfter is ignored, so only
        // contents placed before this shape can modify its path.
        ArrayList contents = (ArrayList) contentsBefore;
        for (int i = 0; i < contents.size(); i++) {
            Content content = (Content) contents.get(i);
            // Qualifying entries are both stored as modifiers and observed, so a change in a
            // modifier also invalidates this shape's cached path.
            if (content instanceof CombinedListener && ((CombinedListener) content).size == 1) {
                ((ArrayList) pathModifiers.items).add(content);
                ((CombinedListener) content).addListener(this);
            }
        }
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public final void addValueCallback(EditTextHelperInternal callback, Object property) {
        // Properties are matched by reference against RenderConstants keys. An unmatched key does
        // nothing, and the inner keys are ignored when the inner animations are null.
        if (property == RenderConstants.six) {
            points.setValueCallback(callback);
        } else if (property == RenderConstants.seven) {
            rotation.setValueCallback(callback);
        } else if (property == RenderConstants.pointE) {
            position.setValueCallback(callback);
        } else if (property == RenderConstants.eight && innerRadius != null) {
            innerRadius.setValueCallback(callback);
        } else if (property == RenderConstants.nine) {
            outerRadius.setValueCallback(callback);
        } else if (property == RenderConstants.ten && innerRoundedness != null) {
            innerRoundedness.setValueCallback(callback);
        } else if (property == RenderConstants.eleven) {
            outerRoundedness.setValueCallback(callback);
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Path getPath() {
        if (isPathValid) {
            return path;
        }

        // Reset before the hidden check, so a hidden shape yields an empty path that is still
        // cached as valid.
        path.reset();

        if (hidden) {
            isPathValid = true;
            return path;
        }

        // Case 0 reads innerRadius without a null check, so it relies on being reached only for
        // shapeType 1, the only type that creates that animation.
        switch (MiscUtils.checkedDecrement(shapeType)) {
            case 0: {
                // Star: alternates between outer and inner points
                float numPoints = (Float) points.getValue();
                // Angles start at -90 degrees, so a rotation of 0 puts the first point straight
                // up.
                double currentAngle = Math.toRadians((rotation != null ? ((Float) rotation.getValue()).floatValue() : 0.0) - 90.0);
                float anglePerPoint = (float) (Math.PI * 2.0 / numPoints);
                float halfAnglePerPoint = anglePerPoint / 2.0f;
                // For 5.5 points this is 0.5. The step is 2π/5.5, about 65.5 degrees, so the start
                // shifts by 0.5 times 32.7, about 16.4 degrees.
                float partialPointAmount = numPoints - (int) numPoints;
                if (partialPointAmount != 0f) {
                    currentAngle += (double) ((1.0f - partialPointAmount) * halfAnglePerPoint);
                }

                float outerRadius = (Float) this.outerRadius.getValue();
                float innerRadius = (Float) this.innerRadius.getValue();
                float innerRoundedness = 0f;
                if (this.innerRoundedness != null) {
                    // Roundedness is stored as a percentage, so 100 becomes 1.0 here.
                    innerRoundedness = (Float) this.innerRoundedness.getValue() / 100f;
                }
                float outerRoundedness = 0f;
                if (this.outerRoundedness != null) {
                    outerRoundedness = (Float) this.outerRoundedness.getValue() / 100f;
                }

                float partialPointRadius;
                float previousX;
                float previousY;
                if (partialPointAmount != 0f) {
                    // With a fractional count, the path starts at a radius from
                    // MiscUtils.scaleOffset and advances only part of a half step. A nonzero
                    // partialPointRadius is what the loop later uses to detect this case.
                    partialPointRadius = MiscUtils.scaleOffset(outerRadius, innerRadius, partialPointAmount, innerRadius);
                    previousX = (float) (Math.cos(currentAngle) * partialPointRadius);
                    previousY = (float) (Math.sin(currentAngle) * partialPointRadius);
                    path.moveTo(previousX, previousY);
                    currentAngle += anglePerPoint * partialPointAmount / 2.0f;
                } else {
                    // For a whole count the path starts on the outer radius. For example, 5 points
                    // with no rotation start at (0, -outerRadius), then advance half of 72
                    // degrees.
                    previousX = (float) (Math.cos(currentAngle) * outerRadius);
                    previousY = (float) (outerRadius * Math.sin(currentAngle));
                    path.moveTo(previousX, previousY);
                    currentAngle += halfAnglePerPoint;
                    partialPointRadius = 0f;
                }

                // Two vertices per point, rounded up: 5 points give 10 iterations and 5.5 give 12.
                // longSegment starts false, so the first vertex after the start lies on the inner
                // radius.
                double numPointsCeil = Math.ceil(numPoints) * 2.0;
                boolean longSegment = false;
                for (int i = 0; i < numPointsCeil; i++) {
                    float radius = longSegment ? outerRadius : innerRadius;
                    // For a partial star, the second-to-last step shrinks to the partial angle and
                    // the last vertex lands on partialPointRadius.
                    float dTheta = partialPointRadius != 0f && i == numPointsCeil - 2.0 ? anglePerPoint * partialPointAmount / 2.0f : halfAnglePerPoint;
                    if (partialPointRadius != 0f && i == numPointsCeil - 1.0) {
                        radius = partialPointRadius;
                    }

                    float x = (float) (Math.cos(currentAngle) * radius);
                    float y = (float) (Math.sin(currentAngle) * radius);

                    if (innerRoundedness == 0f && outerRoundedness == 0f) {
                        path.lineTo(x, y);
                    } else {
                        // Handle directions are perpendicular to each vertex's radius (its angle
                        // minus 90 degrees), which gives tangent control points for the cubic.
                        double cp1Theta = (float) (Math.atan2(previousY, previousX) - Math.PI / 2.0);
                        float cp1Dx = (float) Math.cos(cp1Theta);
                        float cp1Dy = (float) Math.sin(cp1Theta);
                        double cp2Theta = (float) (Math.atan2(y, x) - Math.PI / 2.0);
                        float cp2Dx = (float) Math.cos(cp2Theta);
                        float cp2Dy = (float) Math.sin(cp2Theta);

                        float cp1Radius = longSegment ? innerRadius : outerRadius;
                        float cp1Roundedness = longSegment ? innerRoundedness : outerRoundedness;
                        float cp2Radius = longSegment ? outerRadius : innerRadius;
                        float cp2Roundedness = longSegment ? outerRoundedness : innerRoundedness;

                        // Each handle's length scales with its own vertex's radius and
                        // roundedness, so with roundedness 0 on one side that handle collapses
                        // onto the vertex.
                        float cp1Scale = cp1Radius * cp1Roundedness * 0.47829f;
                        float cp1x = cp1Dx * cp1Scale;
                        float cp1y = cp1Scale * cp1Dy;
                        float cp2Scale = cp2Radius * cp2Roundedness * 0.47829f;
                        float cp2x = cp2Dx * cp2Scale;
                        float cp2y = cp2Scale * cp2Dy;

                        // The first handle of the first segment and the last handle of the final
                        // segment shrink by the fraction, so the partial point is rounded in
                        // proportion.
                        if (partialPointAmount != 0f) {
                            if (i == 0) {
                                cp1x *= partialPointAmount;
                                cp1y *= partialPointAmount;
                            } else if (i == numPointsCeil - 1.0) {
                                cp2x *= partialPointAmount;
                                cp2y *= partialPointAmount;
                            }
                        }

                        path.cubicTo(previousX - cp1x, previousY - cp1y, cp2x + x, y + cp2y, x, y);
                    }

                    currentAngle += (double) dTheta;
                    longSegment = !longSegment;
                    previousX = x;
                    previousY = y;
                }

                PointF position = (PointF) this.position.getValue();
                // Vertices are computed around the origin and then moved to the animated position.
                path.offset(position.x, position.y);
                path.close();
                break;
            }
            case 1: {
                // Polygon: evenly spaced points on the outer radius
                int numPoints = (int) Math.floor(((Float) points.getValue()).floatValue());
                double currentAngle = Math.toRadians((rotation != null ? ((Float) rotation.getValue()).floatValue() : 0.0) - 90.0);
                float roundedness = (Float) outerRoundedness.getValue() / 100f;
                float radius = (Float) outerRadius.getValue();
                float previousX = (float) (Math.cos(currentAngle) * radius);
                float previousY = (float) (Math.sin(currentAngle) * radius);
                path.moveTo(previousX, previousY);
                // Points are evenly spaced, so 6 points step 60 degrees. With 0 points the step is
                // infinite, but the loop never runs and only the moveTo remains.
                double anglePerPoint = (float) (Math.PI * 2.0 / numPoints);
                // numPoints is already a floored int, so 5.9 draws a pentagon and this ceiling
                // equals numPoints: one segment per point, ending back at the start.
                double numPointsCeil = Math.ceil(numPoints);
                currentAngle += anglePerPoint;
                for (int i = 0; i < numPointsCeil; i++) {
                    float x = (float) (Math.cos(currentAngle) * radius);
                    float y = (float) (Math.sin(currentAngle) * radius);
                    if (roundedness != 0f) {
                        double cp1Theta = (float) (Math.atan2(previousY, previousX) - Math.PI / 2.0);
                        float cp1Dx = (float) Math.cos(cp1Theta);
                        float cp1Dy = (float) Math.sin(cp1Theta);

                        double cp2Theta = (float) (Math.atan2(y, x) - Math.PI / 2.0);
                        float cp2Dx = (float) Math.cos(cp2Theta);
                        float cp2Dy = (float) Math.sin(cp2Theta);

                        // Polygon handles use 0.25 of radius times roundedness, so radius 40 and
                        // roundedness 100 give 10-unit handles.
                        float cpScale = radius * roundedness * 0.25f;
                        path.cubicTo(previousX - cp1Dx * cpScale, previousY - cpScale * cp1Dy, cp2Dx * cpScale + x, y + cpScale * cp2Dy, x, y);
                    } else {
                        path.lineTo(x, y);
                    }

                    currentAngle += anglePerPoint;
                    previousX = x;
                    previousY = y;
                }

                PointF position = (PointF) this.position.getValue();
                path.offset(position.x, position.y);
                path.close();
                break;
            }
        }

        // Closed again after the switch; then the modifiers are applied to the finished outline
        // before the path is marked valid.
        path.close();
        pathModifiers.applyTransforms(path);
        isPathValid = true;

        return path;
    }
}
