package unnamed;

import android.location.LocationManager;

import androidx.annotation.RequiresApi;

/**
 * The API 28 location query, kept apart so that older devices never load the newer method.
 */
@RequiresApi(28)
final class LocationManagerApi28 {
    private LocationManagerApi28() {
    }

    static boolean isLocationEnabled(LocationManager locationManager) {
        return locationManager.isLocationEnabled();
    }
}
