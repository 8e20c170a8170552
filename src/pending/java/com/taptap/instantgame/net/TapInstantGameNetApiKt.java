package com.taptap.instantgame.net;

import unnamed.CommonUtils3;
import unnamed.ContextProvider;
import kotlin.Lazy;

public abstract class TapInstantGameNetApiKt {
    /**
     * The network scope is built by TapInstantGameNetApiKt$gameClientScope$2 through this
     * delegate.
     */
    private static final Lazy gameClientScopeDelegate = CommonUtils3.lazy(TapInstantGameNetApiKt$gameClientScope$2.INSTANCE);

    public static final ContextProvider getGameClientScope() {
        return (ContextProvider) gameClientScopeDelegate.getValue();
    }
}
