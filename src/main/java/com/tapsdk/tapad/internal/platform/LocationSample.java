package com.tapsdk.tapad.internal.platform;

import android.location.Location;
import android.os.SystemClock;

/**
 * One location fix as DeviceInfoProvider keeps it: the coordinates it reports as geo, when the fix
 * was taken on the elapsed-realtime clock (so its age survives wall-clock changes), the permission
 * level it was taken under and the location epoch it belongs to.
 */
public final class LocationSample {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final long timestampMs;
    public final int level;
    public final long generation;

    private LocationSample(double latitude, double longitude, float accuracy, long timestampMs,
                           int level, long generation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestampMs = timestampMs;
        this.level = level;
        this.generation = generation;
    }

    /** Null when there is no fix. */
    public static LocationSample fromLocation(Location location, long generation, int level) {
        if (location == null) {
            return null;
        }
        // A fix without its own elapsed time counts as taken now.
        long fixNanos = location.getElapsedRealtimeNanos();
        long timestampMs = fixNanos > 0 ? fixNanos / 1_000_000L : SystemClock.elapsedRealtime();
        return new LocationSample(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), timestampMs,
                level, generation);
    }
}
