/*
 * Holds integer result codes for achievement operations as static constants on a class that cannot
 * be built from outside. The codes cover errors and success for unlock and increment.
 */
package com.taptap.instantgame.capability.openapis.achievement;

public final class TapAchievementResultCode {

    public static final TapAchievementResultCode INSTANCE = new TapAchievementResultCode();

    public static final int SERVER_ERROR = 80020;
    public static final int NETWORK_ERROR = 80030;
    public static final int UNKNOWN_ERROR = 80100;
    public static final int ACCESS_DENIED = 80010;
    public static final int UNLOCK_ACHIEVEMENT_SUCCESS = 70001;
    public static final int INCREMENT_ACHIEVEMENT_SUCCESS = 70002;

    private TapAchievementResultCode() {
    }
}
