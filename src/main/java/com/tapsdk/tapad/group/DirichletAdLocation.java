/*
 * Holds a latitude, a longitude and an accuracy, all final and set only by the constructor.
 */
package com.tapsdk.tapad.group;

/** A location the media supplies through DirichletAdCustomController. */
public class DirichletAdLocation {
    public final double latitude;
    public final double longitude;
    public final double accuracy;

    public DirichletAdLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
