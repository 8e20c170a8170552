/*
 * Builds the matrices that place a camera buffer's crop rect on a surface, using fields set from
 * outside: crop rect, source size, rotation degrees, mirroring and crop mode. getTransform is the
 * core. getMappedRect applies it to the whole source, and invertTransform chains it after
 * mSensorToBufferTransform and inverts the result.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class PreviewTransform {
    public Rect mCropRect;
    public boolean mHasCameraTransform;
    public int mLensFacing;
    public boolean mMirroring;
    public Matrix mSensorToBufferTransform;
    public Size mSourceSize;
    public int mSrcToTargetDegrees;
    public CropMode mSurfaceCropMode;

    public final boolean isReady() {
        // Not ready when a camera transform is present but mLensFacing is -1; otherwise ready once
        // mCropRect and mSourceSize are both set.
        return (this.mHasCameraTransform && this.mLensFacing == -1) ? false : true && this.mCropRect != null && this.mSourceSize != null;
    }

    public final Matrix invertTransform(Size surfaceSize, int relativeRotationDegrees, Rect target) {
        if (!isReady()) {
            return null;
        }
        Matrix matrix = new Matrix();
        Matrix surfaceTransform;
        if (!isReady()) {
            surfaceTransform = null;
        } else {
            surfaceTransform = new Matrix(this.mSensorToBufferTransform);
            surfaceTransform.postConcat(getTransform(surfaceSize, relativeRotationDegrees));
        }
        // The inverse maps surface points back to sensor coordinates.
        surfaceTransform.invert(matrix);
        Matrix matrix2 = new Matrix();
        // The target's width and height are then scaled to 0..1: with a 1000x800 target, point
        // (500, 400) maps to (0.5, 0.5).
        matrix2.setRectToRect(new RectF(0.0f, 0.0f, target.width(), target.height()), new RectF(0.0f, 0.0f, 1.0f, 1.0f), Matrix.ScaleToFit.FILL);
        matrix.postConcat(matrix2);
        return matrix;
    }

    public final Size getRotatedCropSize() {
        // A quarter turn swaps the sides, so a 640x480 crop at 90 degrees gives 480x640.
        if (CameraGeometry.isQuarterTurn(this.mSrcToTargetDegrees)) {
            return new Size(this.mCropRect.height(), this.mCropRect.width());
        }
        return new Size(this.mCropRect.width(), this.mCropRect.height());
    }

    public final Matrix getTransform(Size size, int relativeRotationDegrees) {
        Checks.checkState(null, isReady());
        RectF targetRectF;
        // When the surface already has the rotated crop's aspect ratio, the crop fills the whole
        // surface.
        if (CameraGeometry.isAspectRatioCompatible(size, true, getRotatedCropSize())) {
            targetRectF = new RectF(0.0f, 0.0f, size.getWidth(), size.getHeight());
        } else {
            RectF bufferRect = new RectF(0.0f, 0.0f, size.getWidth(), size.getHeight());
            Size rotatedCropSize = getRotatedCropSize();
            targetRectF = new RectF(0.0f, 0.0f, rotatedCropSize.getWidth(), rotatedCropSize.getHeight());
            Matrix nominalTransform = new Matrix();
            CropMode cropMode = this.mSurfaceCropMode;
            // The scale rule is chosen by the crop mode's ordinal.
            Matrix.ScaleToFit scaleToFit;
            switch (cropMode.ordinal()) {
                case 0:
                case 3:
                    scaleToFit = Matrix.ScaleToFit.START;
                    break;
                case 1:
                case 4:
                    scaleToFit = Matrix.ScaleToFit.CENTER;
                    break;
                case 2:
                case 5:
                    scaleToFit = Matrix.ScaleToFit.END;
                    break;
                default:
                    Logger.warn("PreviewTransform", "Unexpected crop rect: " + cropMode);
                    scaleToFit = Matrix.ScaleToFit.FILL;
                    break;
            }
            // FIT modes fit the crop inside the surface. The other modes fit the surface inside
            // the crop and invert that matrix, so the crop covers the surface and overflows it.
            if (cropMode == CropMode.FIT_CENTER || cropMode == CropMode.FIT_START || cropMode == CropMode.FIT_END) {
                nominalTransform.setRectToRect(targetRectF, bufferRect, scaleToFit);
            } else {
                nominalTransform.setRectToRect(bufferRect, targetRectF, scaleToFit);
                nominalTransform.invert(nominalTransform);
            }
            // Turns the crop-sized rect into the area it occupies in surface coordinates.
            nominalTransform.mapRect(targetRectF);
            if (relativeRotationDegrees == 1) {
                // When relativeRotationDegrees is 1, the area is mirrored across the surface
                // width: on a 1080-wide surface, left 0 and right 900 become 180 and 1080.
                targetRectF = new RectF(size.getWidth() - targetRectF.right, targetRectF.top, size.getWidth() - targetRectF.left, targetRectF.bottom);
            }
        }
        Matrix matrix = CameraGeometry.createTransformMatrix(new RectF(this.mCropRect), targetRectF, this.mSrcToTargetDegrees, false);
        if (this.mMirroring && this.mHasCameraTransform) {
            if (CameraGeometry.isQuarterTurn(this.mSrcToTargetDegrees)) {
                // The flip is applied before the main transform, in source coordinates. After a
                // quarter turn the source y axis becomes the surface x axis, so flipping y mirrors
                // the picture horizontally.
                matrix.preScale(1.0f, -1.0f, this.mCropRect.centerX(), this.mCropRect.centerY());
            } else {
                matrix.preScale(-1.0f, 1.0f, this.mCropRect.centerX(), this.mCropRect.centerY());
            }
        }
        return matrix;
    }

    public final Matrix getSensorToViewportMatrix() {
        Checks.checkState(null, isReady());
        RectF mapRect = new RectF(0.0f, 0.0f, this.mSourceSize.getWidth(), this.mSourceSize.getHeight());
        // Rotates the source rect onto itself by mSrcToTargetDegrees, or, when there is a camera
        // transform, by the negated degrees derived from mLensFacing.
        return CameraGeometry.createTransformMatrix(mapRect, mapRect, !this.mHasCameraTransform ? this.mSrcToTargetDegrees : -TransformUtils.surfaceRotationToDegrees(this.mLensFacing), false);
    }

    public final RectF getMappedRect(Size size, int relativeRotationDegrees) {
        Checks.checkState(null, isReady());
        Matrix surfaceTransform = getTransform(size, relativeRotationDegrees);
        RectF source = new RectF(0.0f, 0.0f, this.mSourceSize.getWidth(), this.mSourceSize.getHeight());
        surfaceTransform.mapRect(source);
        return source;
    }
}
