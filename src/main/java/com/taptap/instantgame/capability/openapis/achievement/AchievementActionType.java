/*
 * Groups the integer codes for an achievement action kind, namely default, unlock or increment, as
 * static fields.
 */
package com.taptap.instantgame.capability.openapis.achievement;

public final class AchievementActionType {

    public static final AchievementActionType INSTANCE = new AchievementActionType();

    public static final int DEFAULT = 0;
    public static final int UNLOCK = 1;
    public static final int INCREMENT = 2;

    private AchievementActionType() {
    }
}
