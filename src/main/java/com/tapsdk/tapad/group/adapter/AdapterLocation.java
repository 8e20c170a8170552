/*
 * Immutable latitude and longitude pair. CustomControllerBridge builds it from the media's
 * location, and only when the controller allows location use.
 */
package com.tapsdk.tapad.group.adapter;

public final class AdapterLocation {
    private final double latitude;
    private final double longitude;

    public AdapterLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
