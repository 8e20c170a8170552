package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * vendorType selects which device-specific probe reports the notch height.
 */
public final class NotchHeightProvider extends MiniAppRuntimeHelper {
    public final int vendorType;

    public NotchHeightProvider(int vendorType) {
        super(29);
        this.vendorType = vendorType;
    }

    /**
     * Returns the notch height in pixels, or 0 when there is no notch or the probe fails. Probe
     * exceptions are printed, not rethrown.
     */
    @Override
    public final int defaultInset(Context context) {
        switch (this.vendorType) {
            case 0:
                // This stays {0, 0} unless the reflective call reports a notch, so a missing class
                // yields 0.
                int[] iArr = {0, 0};
                try {
                    Class<?> clsLoadClass = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method method = clsLoadClass.getMethod("hasNotchInScreen", new Class[0]);
                    Object[] objArr = new Object[0];
                    Object objInvoke2 = method.invoke(clsLoadClass, Arrays.copyOf(objArr, objArr.length));
                    if (((Boolean) objInvoke2).booleanValue()) {
                        Method method2 = clsLoadClass.getMethod("getNotchSize", new Class[0]);
                        Object[] objArr2 = new Object[0];
                        iArr = (int[]) method2.invoke(clsLoadClass, Arrays.copyOf(objArr2, objArr2.length));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The second element of the returned size is used as the height.
                return iArr[1];
            case 1:
                // The system property must be exactly "1". An unset or other value means there is
                // no notch.
                if (!"1".equals(MiniAppRuntimeHelper.getSystemProperty("ro.miui.notch"))) {
                    return 0;
                }
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("notch_height", "dimen", "android");
                // An identifier of 0 means the dimension resource does not exist.
                return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
            case 2:
                // Only the presence of the feature is known here, so the status bar height stands
                // in for the notch height.
                if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    return MiniAppRuntimeHelper.getStatusBarHeight(context);
                }
                return 0;
            case 3:
                try {
                    Resources resources2 = context.getResources();
                    int identifier2 = resources2.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                    String string = identifier2 > 0 ? resources2.getString(identifier2) : null;
                    if (string == null) {
                        return 0;
                    }
                    // A missing or empty cutout config string means no cutout.
                    if (TextUtils.isEmpty(string)) {
                        return 0;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return 0;
                }
                return MiniAppRuntimeHelper.getStatusBarHeight(context);
            // Any reflection failure leaves z false and returns 0.
            default:
                boolean z = false;
                try {
                    Class<?> clsLoadClass2 = context.getClassLoader().loadClass("android.util.FtFeature");
                    Method method3 = clsLoadClass2.getMethod("isFeatureSupport", Integer.TYPE);
                    Object[] objArr3 = {32};
                    Object objInvoke3 = method3.invoke(clsLoadClass2, Arrays.copyOf(objArr3, objArr3.length));
                    z = ((Boolean) objInvoke3).booleanValue();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                return z ? MiniAppRuntimeHelper.getStatusBarHeight(context) : 0;
        }
    }
}
