/*
 * Supplies threads for the achievement executor, delegating to AchievementScopeFactory so every
 * thread it makes is named tap_achievement.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal;

import java.util.concurrent.ThreadFactory;

public final class AchievementThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return AchievementScopeFactory.createThread(runnable);
    }
}
