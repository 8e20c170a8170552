/*
 * Registers text and tint properties with an Android view-inspection PropertyMapper, with one
 * static helper for each property. Each helper pairs the inspector-visible property name with the
 * matching app attribute id and returns the integer id the mapper assigns, which is later used to
 * report that property's value. The size properties use mapInt, the tint and tint-mode properties
 * use mapObject, and the auto-size type uses mapIntEnum.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import com.taptap.lite.R;

import java.util.function.IntFunction;

public abstract class ViewPropertyMappings {
    /**
     * Supplies the exception the inspection API expects when properties are read before the mapper
     * has been filled in.
     */
    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static int readAutoSizeMaxTextSize(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("autoSizeMaxTextSize", R.attr.autoSizeMaxTextSize);
    }

    public static int readAutoSizeMinTextSize(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("autoSizeMinTextSize", R.attr.autoSizeMinTextSize);
    }

    public static int readAutoSizeStepGranularity(PropertyMapper propertyMapper) {
        return propertyMapper.mapInt("autoSizeStepGranularity", R.attr.autoSizeStepGranularity);
    }

    /**
     * The IntFunction turns a stored enum int into its display name for the inspector.
     */
    public static int readAutoSizeTextType(PropertyMapper propertyMapper, IntFunction intFunction) {
        return propertyMapper.mapIntEnum("autoSizeTextType", R.attr.autoSizeTextType, intFunction);
    }

    /**
     * The tint and tint-mode helpers all follow this pattern and differ only in name and
     * attribute.
     */
    public static int readBackgroundTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("backgroundTint", R.attr.backgroundTint);
    }

    public static int readBackgroundTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("backgroundTintMode", R.attr.backgroundTintMode);
    }

    public static int readButtonTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("buttonTint", R.attr.buttonTint);
    }

    public static int readButtonTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("buttonTintMode", R.attr.buttonTintMode);
    }

    public static int readCheckMarkTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("checkMarkTint", R.attr.checkMarkTint);
    }

    public static int readCheckMarkTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("checkMarkTintMode", R.attr.checkMarkTintMode);
    }

    public static int readDrawableTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("drawableTint", R.attr.drawableTint);
    }

    public static int readDrawableTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("drawableTintMode", R.attr.drawableTintMode);
    }

    public static int readTint(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("tint", R.attr.tint);
    }

    public static int readTintMode(PropertyMapper propertyMapper) {
        return propertyMapper.mapObject("tintMode", R.attr.tintMode);
    }
}
