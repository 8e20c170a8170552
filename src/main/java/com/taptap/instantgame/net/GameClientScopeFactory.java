/*
 * Builds the coroutine scope for network work from a single-thread executor whose thread comes
 * from NetThreadFactory, wrapped as a coroutine dispatcher. Each invoke creates a new executor.
 * The lazy delegate in TapInstantGameNetApiKt runs it once to share one scope.
 */
package com.taptap.instantgame.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.ExecutorsKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.jvm.internal.Intrinsics;

final class GameClientScopeFactory extends Lambda implements Function0 {
    public static final GameClientScopeFactory INSTANCE = new GameClientScopeFactory();

    public static Thread createThread(Runnable runnable) {
        return newNamedThread(runnable);
    }

    private static final Thread newNamedThread(Runnable runnable) {
        // Every network thread gets this same fixed name, which makes it easy to spot in thread
        // dumps.
        return new Thread(runnable, "tap_instant_game_net");
    }

    @Override
    public final CoroutineScope invoke() {
        ExecutorService executor = Executors.newSingleThreadExecutor(new NetThreadFactory());
        Intrinsics.checkExpressionValueIsNotNull(executor, "newSingleThreadExecutor(...)");
        return CoroutineScopeKt.CoroutineScope(ExecutorsKt.from(executor));
    }

    public GameClientScopeFactory() {
        super(0);
    }
}
