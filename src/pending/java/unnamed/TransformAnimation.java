/*
 * Holds the keyframe animations that make up one layer's transform: anchor, position, scale,
 * rotation, skew, skew angle, opacity and two auxiliary values. They are created from a
 * RequestHandler's nine optional slots, and an empty slot leaves its animation null. Callers
 * register the animations with a layer and an update listener, may replace single properties
 * through setValueCallback, and read the transform from getMatrix, or from getMatrixForProgress
 * for a fractional amount. Both getters reset and return the same Matrix, so each call overwrites
 * the matrix returned before. The skew work matrices and value buffer exist only when a skew
 * animation was given.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class TransformAnimation {
    public BaseKeyframeAnimation2 anchor;
    public BaseKeyframeAnimation2 position;
    public BaseKeyframeAnimation2 scale;
    public BaseKeyframeAnimation2 rotation;
    public final ht0 skew;
    public final ht0 skewAngle;
    public BaseKeyframeAnimation2 opacity;
    /**
     * auxStart and auxEnd are final, so setValueCallback can redirect them only when they were
     * created here.
     */
    public final BaseKeyframeAnimation2 auxStart;
    public final BaseKeyframeAnimation2 auxEnd;

    // Reusable matrices and value buffer
    public final Matrix matrix = new Matrix();
    /**
     * Null when there is no skew animation; getMatrix reads them only inside its skew branch.
     */
    public final Matrix rotationMatrix;
    public final Matrix skewXMatrix;
    public final Matrix skewYMatrix;
    public final float[] matrixValues;

    public TransformAnimation(RequestHandler source) {
        // Slot mapping: first anchor, second position, third scale, fourth rotation, fifth
        // opacity, sixth and seventh the auxiliary pair, eighth skew, ninth skew angle.
        this.anchor = source.first == null ? null : source.first.createAnimation();
        this.position = source.second == null ? null : source.second.createAnimation();
        this.scale = source.third == null ? null : source.third.createAnimation();
        this.rotation = source.fourth == null ? null : source.fourth.createAnimation();

        this.skew = source.eighth == null ? null : (ht0) source.eighth.createAnimation();
        if (skew != null) {
            rotationMatrix = new Matrix();
            skewXMatrix = new Matrix();
            skewYMatrix = new Matrix();
            matrixValues = new float[9];
        } else {
            rotationMatrix = null;
            skewXMatrix = null;
            skewYMatrix = null;
            matrixValues = null;
        }
        this.skewAngle = source.ninth == null ? null : (ht0) source.ninth.createAnimation();

        // Opacity is not final, so it stays null without a fifth slot and setValueCallback can
        // create it later.
        if (source.fifth != null) {
            opacity = source.fifth.createAnimation();
        }

        if (source.sixth != null) {
            auxStart = source.sixth.createAnimation();
        } else {
            auxStart = null;
        }

        if (source.seventh != null) {
            auxEnd = source.seventh.createAnimation();
        } else {
            auxEnd = null;
        }
    }

    public final void addAnimationsTo(vl layer) {
        // All nine are passed in a fixed order, null ones included.
        layer.e(opacity);
        layer.e(auxStart);
        layer.e(auxEnd);
        layer.e(anchor);
        layer.e(position);
        layer.e(scale);
        layer.e(rotation);
        layer.e(skew);
        layer.e(skewAngle);
    }

    public final void applyAnimations(ContentGroupHost listener) {
        // Unlike addAnimationsTo, only existing animations receive the listener.
        if (opacity != null) opacity.addUpdateListener(listener);
        if (auxStart != null) auxStart.addUpdateListener(listener);
        if (auxEnd != null) auxEnd.addUpdateListener(listener);
        if (anchor != null) anchor.addUpdateListener(listener);
        if (position != null) position.addUpdateListener(listener);
        if (scale != null) scale.addUpdateListener(listener);
        if (rotation != null) rotation.addUpdateListener(listener);
        if (skew != null) skew.addUpdateListener(listener);
        if (skewAngle != null) skewAngle.addUpdateListener(listener);
    }

    @SuppressWarnings("unchecked")
    public final boolean setValueCallback(EditTextHelperInternal callback, Object property) {
        // Properties are matched by reference. For anchor, position, scale, rotation and opacity,
        // a missing animation is replaced by a ConstantEvaluator holding the callback and a
        // default value: an origin point, a new ScalePair, 0 or 100. The remaining properties
        // succeed only when their animation already exists, and unmatched properties return false.
        if (property == RenderConstants.pointA) {
            if (anchor == null) {
                anchor = new ConstantEvaluator(callback, new PointF());
            } else {
                anchor.setValueCallback(callback);
            }
            return true;
        } else if (property == RenderConstants.pointB) {
            if (position == null) {
                position = new ConstantEvaluator(callback, new PointF());
            } else {
                position.setValueCallback(callback);
            }
            return true;
        } else if (property == RenderConstants.fifteen
                && position instanceof SplitPointAnimation) {
            ((SplitPointAnimation) position).xCallback = callback;
            return true;
        } else if (property == RenderConstants.sixteen
                && position instanceof SplitPointAnimation) {
            ((SplitPointAnimation) position).yCallback = callback;
            return true;
        } else if (property == RenderConstants.scratchObject) {
            if (scale == null) {
                scale = new ConstantEvaluator(callback, new ScalePair());
            } else {
                scale.setValueCallback(callback);
            }
            return true;
        } else if (property == RenderConstants.one) {
            if (rotation == null) {
                rotation = new ConstantEvaluator(callback, 0f);
            } else {
                rotation.setValueCallback(callback);
            }
            return true;
        } else if (property == Integer.valueOf(3)) {
            if (opacity == null) {
                opacity = new ConstantEvaluator(callback, 100);
            } else {
                opacity.setValueCallback(callback);
            }
            return true;
        } else if (property == RenderConstants.twelve && auxStart != null) {
            auxStart.setValueCallback(callback);
            return true;
        } else if (property == RenderConstants.twelvePointOne && auxEnd != null) {
            auxEnd.setValueCallback(callback);
            return true;
        } else if (property == RenderConstants.zeroRef && skew != null) {
            skew.setValueCallback(callback);
            return true;
        } else if (property == RenderConstants.zeroRefCopy && skewAngle != null) {
            skewAngle.setValueCallback(callback);
            return true;
        }
        return false;
    }

    public final void resetMatrixValues() {
        // Zeroing all nine entries gives each matrix below a clean start before its own entries
        // are filled.
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = 0f;
        }
    }

    public final Matrix getMatrix() {
        // Each step is pre-applied, so a point is moved by minus the anchor first, then scaled,
        // skewed and rotated, and finally translated by position.
        matrix.reset();

        if (position != null) {
            PointF pointValue = (PointF) position.getValue();
            float px = pointValue.x;
            float py = pointValue.y;
            if (px != 0 || py != 0) {
                matrix.preTranslate(px, py);
            }
        }

        if (rotation != null) {
            float currentRotation;
            // A ConstantEvaluator holds a Float; other rotation animations are read through l().
            if (rotation instanceof ConstantEvaluator) {
                currentRotation = (Float) rotation.getValue();
            } else {
                currentRotation = ((ht0) rotation).l();
            }
            if (currentRotation != 0) {
                matrix.preRotate(currentRotation);
            }
        }

        if (skew != null) {
            // Without a skew angle, cos is 0 and sin is 1, the same as an angle of 90; a skew
            // angle of 90 gives an angle of 0, so cos is 1 and sin is 0.
            float cosAngle = skewAngle == null ? 0 : (float) Math.cos(Math.toRadians(-skewAngle.l() + 90));
            float sinAngle = skewAngle == null ? 1 : (float) Math.sin(Math.toRadians(-skewAngle.l() + 90));
            float tanAngle = (float) Math.tan(Math.toRadians(skew.l()));

            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = sinAngle;
            matrixValues[Matrix.MSKEW_Y] = -sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            matrixValues[Matrix.MPERSP_2] = 1;
            rotationMatrix.setValues(matrixValues);

            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = 1;
            matrixValues[Matrix.MSKEW_Y] = tanAngle;
            matrixValues[Matrix.MSCALE_Y] = 1;
            matrixValues[Matrix.MPERSP_2] = 1;
            skewXMatrix.setValues(matrixValues);

            resetMatrixValues();
            matrixValues[Matrix.MSCALE_X] = cosAngle;
            matrixValues[Matrix.MSKEW_X] = -sinAngle;
            matrixValues[Matrix.MSKEW_Y] = sinAngle;
            matrixValues[Matrix.MSCALE_Y] = cosAngle;
            matrixValues[Matrix.MPERSP_2] = 1;
            skewYMatrix.setValues(matrixValues);

            // The product is skewYMatrix, then skewXMatrix, then rotationMatrix: skewYMatrix is
            // the transpose and inverse of rotationMatrix, so the shear by tanAngle happens along
            // the rotated axis.
            skewXMatrix.preConcat(rotationMatrix);
            skewYMatrix.preConcat(skewXMatrix);
            matrix.preConcat(skewYMatrix);
        }

        if (scale != null) {
            ScalePair scaleValue = (ScalePair) scale.getValue();
            float sx = scaleValue.x;
            float sy = scaleValue.y;
            // A unit scale is skipped, like a zero translation or rotation, since it would change
            // nothing.
            if (sx != 1 || sy != 1) {
                matrix.preScale(sx, sy);
            }
        }

        if (anchor != null) {
            PointF anchorValue = (PointF) anchor.getValue();
            float ax = anchorValue.x;
            float ay = anchorValue.y;
            if (ax != 0 || ay != 0) {
                matrix.preTranslate(-ax, -ay);
            }
        }

        return matrix;
    }

    public final Matrix getMatrixForProgress(float progress) {
        // Applies a fraction of the transform: translation grows linearly with progress, scale as
        // a power, so a scale of 4 at progress 0.5 gives 2, and rotation linearly around the
        // anchor point or the origin. Skew and the anchor translation are left out.
        PointF pointValue = position == null ? null : (PointF) position.getValue();
        ScalePair scaleValue = scale == null ? null : (ScalePair) scale.getValue();

        matrix.reset();
        if (pointValue != null) {
            matrix.preTranslate(pointValue.x * progress, pointValue.y * progress);
        }

        if (scaleValue != null) {
            double d = progress;
            matrix.preScale((float) Math.pow(scaleValue.x, d), (float) Math.pow(scaleValue.y, d));
        }

        if (rotation != null) {
            float currentRotation = (Float) rotation.getValue();
            PointF anchorValue = anchor == null ? null : (PointF) anchor.getValue();
            float px = anchorValue == null ? 0 : anchorValue.x;
            float py = anchorValue == null ? 0 : anchorValue.y;
            matrix.preRotate(currentRotation * progress, px, py);
        }

        return matrix;
    }
}
