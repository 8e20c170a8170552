/*
 * Static helpers that construct Android graphics objects, start a proxy service in the foreground,
 * and register view attribute names with a PropertyMapper. Each map helper registers one property
 * by name and attribute id and returns the id the mapper assigns. The mapper method chosen
 * (mapBoolean, mapInt or mapObject) matches the value type of that attribute.
 */
package unnamed;

import android.app.Notification;
import android.graphics.HardwareRenderer;
import android.graphics.RenderNode;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.view.inspector.PropertyMapper;

import com.taptap.lite.R;
import com.u3d.webglhost.proxy.ProxyService;

public abstract class SwitchPropertyMappers {
    public static void noOp() {
    }

    /**
     * Thin factory for a new HardwareRenderer.
     */
    public static HardwareRenderer createHardwareRenderer() {
        return new HardwareRenderer();
    }

    public static RenderNode createRenderNode() {
        // The string is the RenderNode's name, which shows up only in debugging output.
        return new RenderNode("nsh-picture");
    }

    /**
     * Starts a font family builder seeded with the given font; more fonts can be added before
     * build().
     */
    public static FontFamily.Builder createFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void startForeground(ProxyService proxyService, Notification notification) {
        // Passes notification id 1 and service-type flag 1 to the three-argument startForeground
        // overload; the notification id must not be zero.
        proxyService.startForeground(1, notification, 1);
    }

    /**
     * The returned int is the property id the inspector uses later to write this property's value,
     * so callers keep one id per property.
     */
    public static int mapIconifiedByDefault(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("iconifiedByDefault", R.attr.iconifiedByDefault);
    }

    public static int mapImeOptions(PropertyMapper propertyMapper) {
        // imeOptions, maxWidth, textOff, textOn and thumb use numeric literal ids where the others
        // use R.attr constants; those literals must match the attributes being inspected.
        return propertyMapper.mapInt("imeOptions", 16843364);
    }

    public static int mapMaxWidth(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("maxWidth", 16843039);
    }

    public static int mapQueryHint(PropertyMapper propertyMapper) {
        // Mapped as an object because the value is text rather than a primitive.
        return propertyMapper.mapObject("queryHint", R.attr.queryHint);
    }

    public static int mapShowText(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("showText", R.attr.showText);
    }

    public static int mapSplitTrack(PropertyMapper propertyMapper) {
        return propertyMapper.mapBoolean("splitTrack", R.attr.splitTrack);
    }

    public static int mapSwitchMinWidth(PropertyMapper propertyMapper) {
        // Widths and paddings are mapped as ints.
        return propertyMapper.mapInt("switchMinWidth", R.attr.switchMinWidth);
    }

    public static int mapSwitchPadding(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("switchPadding", R.attr.switchPadding);
    }

    public static int mapTextOff(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("textOff", 16843045);
    }

    public static int mapTextOn(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("textOn", 16843044);
    }

    public static int mapThumb(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("thumb", 16843074);
    }

    public static int mapThumbTextPadding(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("thumbTextPadding", R.attr.thumbTextPadding);
    }

    public static int mapThumbTint(PropertyMapper propertyMapper) {
        // Tints, tint modes and drawables are non-primitive values, so these use mapObject.
        return propertyMapper.mapObject("thumbTint", R.attr.thumbTint);
    }

    public static int mapThumbTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("thumbTintMode", R.attr.thumbTintMode);
    }

    public static int mapTrack(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("track", R.attr.track);
    }

    public static int mapTrackTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("trackTint", R.attr.trackTint);
    }

    public static int mapTrackTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("trackTintMode", R.attr.trackTintMode);
    }
}
