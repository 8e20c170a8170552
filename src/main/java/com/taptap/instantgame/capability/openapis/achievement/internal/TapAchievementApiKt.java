/*
 * Gives shared access to the achievement coroutine scope, built on the first getAchievementScope
 * call and reused afterwards, so its coroutines share one thread.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class TapAchievementApiKt {

    private static final Lazy achievementScope$delegate = LazyKt.lazy(AchievementScopeFactory.INSTANCE);

    public static final CoroutineScope getAchievementScope() {
        return (CoroutineScope) achievementScope$delegate.getValue();
    }
}
