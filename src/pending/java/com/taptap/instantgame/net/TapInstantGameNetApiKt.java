package com.taptap.instantgame.net;

import unnamed.ContextProvider;
import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class TapInstantGameNetApiKt {
    /**
     * The network scope is built by TapInstantGameNetApiKt$gameClientScope$2 through this
     * delegate.
     */
    private static final Lazy gameClientScopeDelegate = LazyKt.lazy(TapInstantGameNetApiKt$gameClientScope$2.INSTANCE);

    public static final ContextProvider getGameClientScope() {
        return (ContextProvider) gameClientScopeDelegate.getValue();
    }
}
