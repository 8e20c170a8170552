package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.group.AdType;

import java.util.Locale;

/**
 * Reads the ad format a surface request names, as AdType's number: a number is taken as given, a
 * format name is looked up, anything else is 0 (no format).
 */
public final class AdTypeParser {
    private AdTypeParser() {
    }

    public static int parse(String value) {
        String name = value == null ? "" : value.trim().toLowerCase(Locale.US);
        try {
            int number = Integer.parseInt(name);
            return number >= 0 && number < AdType.values().length ? number : 0;
        } catch (NumberFormatException notNumber) {
            // a format name
        }
        switch (name) {
            case "banner":
                return AdType.Banner.ordinal();
            case "reward":
            case "rewarded":
            case "reward_video":
                return AdType.RewardedAd.ordinal();
            case "splash":
                return AdType.SplashAd.ordinal();
            case "interstitial":
                return AdType.InterstitialAd.ordinal();
            case "native_feed":
                return AdType.NativeFeedAd.ordinal();
            case "express_feed":
                return AdType.ExpressFeedAd.ordinal();
            default:
                return 0;
        }
    }
}
