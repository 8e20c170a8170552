// Stand-in for the CSJ SDK's support library (com.support), which no registry serves: the tracker it
// hands out. The stand-in's tracker sends nothing anywhere.
package com.support.track;

public final class TrackerProvider {
    private static final RewardTracker tracker = (ad, value) -> {
    };

    private TrackerProvider() {
    }

    public static RewardTracker get() {
        return tracker;
    }
}
