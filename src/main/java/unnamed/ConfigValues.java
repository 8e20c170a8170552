/*
 * Returns a long chosen by type. Type 0 gives the later of the app's first-install and last-update
 * times, read from the package manager for the Context in source. Any other type gives the
 * lastTimestamp field of the NativeBridge in source. The source must match the type, since it is
 * cast without a check.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.function.LongSupplier;

public final class ConfigValues implements LongSupplier {
    public final int type;
    public final Object source;

    public ConfigValues(Object source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final long getAsLong() {
        long storageSdpV1;
        switch (this.type) {
            case 0: {
                // A null resolved context skips the lookup, and the method returns 0.
                Context appContext = AbnormalExitCollector.resolveAppContext((Context) this.source);
                long packageInfoForTimeFlag = 0;
                if (appContext != null) {
                    try {
                        PackageManager packageManager = appContext.getPackageManager();
                        String packageName = appContext.getPackageName();
                        if (packageManager != null && packageName != null && !packageName.isEmpty()) {
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            if (packageInfo == null) {
                                storageSdpV1 = 0;
                            } else {
                                // The larger of the two times wins, so an updated app reports its
                                // update time: first install 1000 and last update 5000 give 5000.
                                // The outer max with 0 keeps a negative time from getting through.
                                storageSdpV1 = Math.max(0, Math.max(packageInfo.firstInstallTime, packageInfo.lastUpdateTime));
                            }
                            packageInfoForTimeFlag = storageSdpV1;
                        }
                    } catch (Throwable th) {
                    }
                }
                // Any Throwable, including a package that cannot be found, leaves the result at 0,
                // so a failed lookup and an unknown time look the same.
                return packageInfoForTimeFlag;
            }
            default:
                return ((NativeBridge) this.source).lastTimestamp;
        }
    }
}
