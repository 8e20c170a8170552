/*
 * Static helpers of two kinds. One kind registers layout attributes with an Android PropertyMapper
 * and returns the property id that the mapper assigns. The other kind wraps single graphics, media
 * and window calls with fixed arguments. These framework APIs exist only on newer Android
 * releases, so callers must check the API level before using them.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.HardwareRenderer;
import android.graphics.Paint;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.view.Window;
import android.view.inspector.PropertyMapper;

import com.taptap.lite.R;

import java.util.function.IntFunction;

public abstract class ViewAttrMappers {
    public static int mapWeightSum(PropertyMapper propertyMapper) {
        return propertyMapper.mapFloat("weightSum", android.R.attr.weightSum);
    }

    public static int mapDivider(PropertyMapper propertyMapper) {
        // Divider, dividerPadding, measureWithLargestChild and showDividers use the app's own
        // R.attr ids. The other attributes use framework android.R.attr ids.
        return propertyMapper.mapObject("divider", R.attr.divider);
    }

    public static int mapDividerPadding(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("dividerPadding", R.attr.dividerPadding);
    }

    public static int mapMeasureWithLargestChild(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("measureWithLargestChild", R.attr.measureWithLargestChild);
    }

    public static int mapBaselineAligned(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("baselineAligned", android.R.attr.baselineAligned);
    }

    public static int mapOrientation(PropertyMapper propertyMapper, IntFunction intFunction) {
        // The IntFunction turns the stored int into its display name, and mapIntEnum treats the
        // value as exactly one choice.
        return propertyMapper.mapIntEnum("orientation", android.R.attr.orientation, intFunction);
    }

    public static HardwareRenderer.FrameRenderRequest setWaitForPresent(HardwareRenderer.FrameRenderRequest frameRenderRequest) {
        // Returns the same request with waiting for present turned on, so the call can be chained
        // before syncAndDraw.
        return frameRenderRequest.setWaitForPresent(true);
    }

    public static ImageReader createImageReader(int width, int height) {
        // Uses format 1, holds at most 2 images at once, and passes a fixed usage flag value. Only
        // the width and height vary between calls.
        return ImageReader.newInstance(width, height, 1, 2, 515L);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint() {
        // Describes 1280x720 video at 60 frames per second.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static void disableOpaque(HardwareRenderer renderer) {
        // A non-opaque renderer keeps transparency in what it draws instead of assuming every
        // pixel is covered.
        renderer.setOpaque(false);
    }

    public static void setHardLightBlend(Paint paint) {
        paint.setBlendMode(BlendMode.HARD_LIGHT);
    }

    public static void disableNavigationBarContrastEnforced(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static int mapBaselineAlignedChildIndex(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("baselineAlignedChildIndex", android.R.attr.baselineAlignedChildIndex);
    }

    public static int mapShowDividers(PropertyMapper propertyMapper, IntFunction intFunction) {
        // Unlike orientation, this value is a flag set, so several values may be combined in one
        // int.
        return propertyMapper.mapIntFlag("showDividers", R.attr.showDividers, intFunction);
    }

    public static int mapGravity(PropertyMapper propertyMapper) {
        return propertyMapper.mapGravity("gravity", android.R.attr.gravity);
    }

    /**
     * Intentionally does nothing. It can be passed wherever a no-op action is needed.
     */
    public static void emptyAction() {
    }

    public static void syncAndDrawFrame(HardwareRenderer.FrameRenderRequest frameRenderRequest) {
        frameRenderRequest.syncAndDraw();
    }
}
