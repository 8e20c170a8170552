package com.tapsdk.tapad;

/** A location the media supplies in place of the SDK reading one. */
public class TapAdLocation {
    public final double latitude;
    public final double longitude;
    public final double accuracy;

    public TapAdLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
