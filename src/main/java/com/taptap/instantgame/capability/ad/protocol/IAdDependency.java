/*
 * Declares what a host supplies to the ad layer: gates for Wi-Fi state, phone state, Android ID,
 * location and external writes, two device identifiers, a Location, player info and a tracker.
 */
package com.taptap.instantgame.capability.ad.protocol;

import android.location.Location;

import com.taptap.instantgame.capability.ad.protocol.track.IAdTracker;

public interface IAdDependency {
    public boolean canUseWifiState();

    public boolean canUsePhoneState();

    public boolean canUseAndroidId();

    public boolean canUseLocation();

    public boolean canUseWriteExternal();

    /**
     * The default returns null here, as it does for every value getter, so callers must treat a
     * missing result as absent.
     */
    public String getDevImei();

    public String getDevOaid();

    public Location getLocation();

    public PlayerInfo provideCustomUser();

    public IAdTracker providerTracker();

    /**
     * Fallbacks for every member: each permission gate returns false and each value getter returns
     * null, so an implementation that delegates here grants nothing and supplies no data. Each
     * method takes the dependency but ignores it.
     */
    public final class DefaultImpls {
        public static boolean canUseAndroidId(IAdDependency dependency) {
            return false;
        }

        public static boolean canUseLocation(IAdDependency dependency) {
            return false;
        }

        public static boolean canUsePhoneState(IAdDependency dependency) {
            return false;
        }

        public static boolean canUseWifiState(IAdDependency dependency) {
            return false;
        }

        public static boolean canUseWriteExternal(IAdDependency dependency) {
            return false;
        }

        public static String getDevImei(IAdDependency dependency) {
            return null;
        }

        public static String getDevOaid(IAdDependency dependency) {
            return null;
        }

        public static Location getLocation(IAdDependency dependency) {
            return null;
        }

        public static PlayerInfo provideCustomUser(IAdDependency dependency) {
            return null;
        }

        public static IAdTracker providerTracker(IAdDependency dependency) {
            return null;
        }
    }
}
