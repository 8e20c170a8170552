/*
 * Linear lookup from a numeric code to its LaunchOption that returns null when no constant
 * matches; 1026 gives GAME_INTERACTIVE and 1100 gives null.
 */
package com.taptap.instantgame.capability.dependency.statistics;

public final class LaunchOptionKt {
    public static final LaunchOption getLaunchOption(int code) {
        LaunchOption[] values = LaunchOption.values();

        for (LaunchOption next: values) {
            if (next.getCode() == code) {
                return next;
            }
        }
        return null;
    }
}
