package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

/** SDK extension level of the R (API 30) platform. */
public final class ExtensionLevels {
    private ExtensionLevels() { }

    public static int extensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
