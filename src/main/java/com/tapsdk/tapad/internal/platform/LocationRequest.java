package com.tapsdk.tapad.internal.platform;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.utils.PermissionUtils;

import unnamed.DispatchRunnable3;

/**
 * A single in-flight location request. Results are applied only while this request is still the
 * owner's pending request and the location epoch captured at creation time still matches.
 * Updates are delivered on the main looper.
 */
public final class LocationRequest implements LocationListener {
    public final DeviceInfoProvider owner;
    public final Runnable timeoutTask;
    public final long maxAgeMs;
    /** The DeviceInfoProvider.locationEpoch at creation time. */
    public final long generation;
    public final int requiredLevel;

    public LocationRequest(DeviceInfoProvider owner, long maxAgeMs, long generation, int requiredLevel) {
        this.owner = owner;
        // Created once per request so that cancel() removes the exact instance that was posted
        // with postDelayed.
        this.timeoutTask = new DispatchRunnable3(this, 24);
        this.maxAgeMs = maxAgeMs;
        this.generation = generation;
        this.requiredLevel = requiredLevel;
    }

    /** Active only when this request is current, its epoch still matches, location is allowed and the granted precision suffices. */
    public boolean isActive() {
        Context context = owner.context;
        // Precision levels are 2 for fine, 1 for coarse and 0 for none. A request created at level
        // 2 becomes inactive if only coarse permission remains.
        return owner.pendingRequest == this
                && generation == owner.locationEpoch.get()
                && owner.isLocationAllowed()
                && requiredLevel <= (context == null ? 0
                        : PermissionUtils.isGranted(context, "android.permission.ACCESS_FINE_LOCATION") ? 2
                        : PermissionUtils.isGranted(owner.context, "android.permission.ACCESS_COARSE_LOCATION") ? 1 : 0);
    }

    /** Removes the timeout; if this is the pending request, clears it, marks its cache token done and removes the listener. */
    public void cancel() {
        // The timeout is removed even when this request is no longer pending.
        owner.mainHandler.removeCallbacks(timeoutTask);
        if (owner.pendingRequest == this) {
            owner.pendingRequest = null;
            // maxAgeMs holds the value that locationCache.get returned when the request was made;
            // it is put back marked true.
            owner.locationCache.put(maxAgeMs, true);
            LocationManager lm = owner.locationManager;
            if (lm != null) {
                try {
                    // Failures here are ignored, because the owner state has already been cleared.
                    lm.removeUpdates(this);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Callbacks for a request that is no longer pending change nothing, not even the current
        // request's timeout.
        if (owner.pendingRequest != this) return;
        if (!isActive()) {
            cancel();
            return;
        }
        // One accepted fix ends the request.
        if (acceptLocation(location)) {
            cancel();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        cancel();
    }

    /**
     * Stores the location as the owner's last sample while this request is active and reports
     * whether the request is still active afterwards.
     */
    public boolean acceptLocation(Location location) {
        if (!isActive()) return false;
        LocationSample sample = LocationSample.fromLocation(location, generation, requiredLevel);
        // isActive is checked again after the sample is built; a null sample leaves the stored one
        // untouched.
        if (sample == null || !isActive()) return false;
        LocationSample last = owner.lastLocation;
        // A sample from an older epoch is always replaced.
        if (last == null || last.generation != generation) {
            owner.lastLocation = sample;
        } else {
            long lastAgeMs = SystemClock.elapsedRealtime() - last.timestampMs;
            // Replace the cached sample when its age is out of range, its level exceeds the required one, or the new one is not older.
            if (lastAgeMs < 0 || lastAgeMs > 300_000L
                    || last.level > requiredLevel
                    || sample.timestampMs >= last.timestampMs) {
                owner.lastLocation = sample;
            }
        }
        // If the request lost its activity meanwhile, its sample is withdrawn, but only while it
        // is still the stored one.
        if (!isActive() && owner.lastLocation == sample) {
            owner.lastLocation = null;
        }
        return isActive();
    }
}
