/*
 * Supplies the coroutine scope for achievement work, run on a single thread named tap_achievement.
 * invoke builds an executor whose threads come from AchievementThreadFactory, which calls back
 * into createThread here. It then wraps that executor as a dispatcher inside a new scope.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.ExecutorsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lazily creates the achievement scope, backed by a single-thread executor.
 */
final class AchievementScopeFactory extends Lambda implements Function0 {

    public static final AchievementScopeFactory INSTANCE = new AchievementScopeFactory();

    public AchievementScopeFactory() {
        super(0);
    }

    public static Thread createThread(Runnable runnable) {
        return newNamedThread(runnable);
    }

    private static final Thread newNamedThread(Runnable runnable) {
        return new Thread(runnable, "tap_achievement");
    }

    @Override
    public final CoroutineScope invoke() {
        // Each call makes a new executor; the lazy holder in TapAchievementApiKt calls this only
        // once.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(new AchievementThreadFactory());
        Intrinsics.checkNotNullExpressionValue(singleThreadExecutor, "newSingleThreadExecutor(...)");
        return CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(singleThreadExecutor));
    }
}
