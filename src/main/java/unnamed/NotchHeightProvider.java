/*
 * Returns a top inset height in pixels, choosing the detection method from the vendorType fixed at
 * construction. Type 0 and the default branch probe system classes by reflection, and type 1 reads
 * a system property and a framework dimension. Types 2 and 3 test for a cutout feature or
 * configuration and then use the status bar height from MiniAppRuntimeHelper. Each branch yields 0
 * when no cutout is found, and reflection errors are printed and swallowed rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class NotchHeightProvider extends MiniAppRuntimeHelper {
    public final int vendorType;

    public NotchHeightProvider(int vendorType) {
        super(29);
        this.vendorType = vendorType;
    }

    @Override
    public final int defaultInset(Context context) {
        // Any value outside 0 to 3, negatives included, goes to the default branch.
        switch (this.vendorType) {
            case 0:
                // Starting at {0, 0} means a missing class, a false answer or any exception leaves
                // index 1 at 0; index 1 of the returned array is used as the height.
                int[] notchSize = {0, 0};
                try {
                    Class<?> clsLoadClass = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method method = clsLoadClass.getMethod("hasNotchInScreen", new Class[0]);
                    Object[] hasNotchArgs = new Object[0];
                    Object hasNotch = method.invoke(clsLoadClass, Arrays.copyOf(hasNotchArgs, hasNotchArgs.length));
                    if (((Boolean) hasNotch).booleanValue()) {
                        Method method2 = clsLoadClass.getMethod("getNotchSize", new Class[0]);
                        Object[] sizeArgs = new Object[0];
                        notchSize = (int[]) method2.invoke(clsLoadClass, Arrays.copyOf(sizeArgs, sizeArgs.length));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return notchSize[1];
            case 1:
                // Only the exact string "1" counts as a notch; a null or any other property value
                // returns 0.
                if (!"1".equals(MiniAppRuntimeHelper.getSystemProperty("ro.miui.notch"))) {
                    return 0;
                }
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when no such resource exists, so only a positive id is
                // read.
                return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
            case 2:
                if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    return MiniAppRuntimeHelper.getStatusBarHeight(context);
                }
                return 0;
            case 3:
                try {
                    Resources resources2 = context.getResources();
                    int identifier2 = resources2.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                    String cutoutConfig = identifier2 > 0 ? resources2.getString(identifier2) : null;
                    // A missing resource id gives null, and an empty config string also returns 0;
                    // only a non-empty cutout description falls through to the status bar height.
                    if (cutoutConfig == null) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(cutoutConfig)) {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                return MiniAppRuntimeHelper.getStatusBarHeight(context);
            // Any reflection failure leaves supported false and returns 0.
            default:
                boolean supported = false;
                try {
                    Class<?> clsLoadClass2 = context.getClassLoader().loadClass("android.util.FtFeature");
                    Method method3 = clsLoadClass2.getMethod("isFeatureSupport", Integer.TYPE);
                    // The feature id is boxed into an Object array to match the single int
                    // parameter looked up by getMethod.
                    Object[] featureArgs = {32};
                    Object featureSupported = method3.invoke(clsLoadClass2, Arrays.copyOf(featureArgs, featureArgs.length));
                    supported = ((Boolean) featureSupported).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return supported ? MiniAppRuntimeHelper.getStatusBarHeight(context) : 0;
        }
    }
}
