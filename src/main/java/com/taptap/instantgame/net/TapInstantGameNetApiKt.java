package com.taptap.instantgame.net;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class TapInstantGameNetApiKt {
    /**
     * The network scope is built by GameClientScopeFactory through this
     * delegate.
     */
    private static final Lazy gameClientScopeDelegate = LazyKt.lazy(GameClientScopeFactory.INSTANCE);

    public static final CoroutineScope getGameClientScope() {
        return (CoroutineScope) gameClientScopeDelegate.getValue();
    }
}
