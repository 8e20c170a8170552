/*
 * Reports whether location is turned on for the device, choosing between the API 28 system check
 * and a check of individual providers on older releases.
 */
package unnamed;

import android.location.LocationManager;
import android.os.Build;

import java.util.WeakHashMap;

public abstract class LocationUtils {
    static {
        new WeakHashMap();
    }

    public static boolean isLocationEnabled(LocationManager locationManager) {
        boolean isLocationEnabled;
        // From Android P the LocationManagerApi28 helper gives a single answer; earlier releases
        // count location as on when either the network or the GPS provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isLocationEnabled = LocationManagerApi28.isLocationEnabled(locationManager);
        } else {
            isLocationEnabled = locationManager.isProviderEnabled("network") || locationManager.isProviderEnabled("gps");
        }
        return isLocationEnabled;
    }
}
