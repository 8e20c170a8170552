/*
 * Holds one user-id provider in a volatile field shared across threads; each register call
 * replaces the previous provider.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ResultWrapper;

public final class TapDBUserIdProviderRegistry {
    public static final TapDBUserIdProviderRegistry INSTANCE = new TapDBUserIdProviderRegistry();

    private static volatile TapDBUserIdProvider provider;

    private TapDBUserIdProviderRegistry() {
    }

    public final void register(TapDBUserIdProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        TapDBUserIdProviderRegistry.provider = provider;
    }

    /**
     * Returns fallback when no provider is registered or when userId() throws; otherwise the
     * provider's value is returned as is.
     */
    public final String resolve(String fallback) {
        TapDBUserIdProvider current = provider;
        if (current == null) return fallback;
        Object result;
        try {
            result = current.userId();
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }
        return (String) (ResultWrapper.exceptionOrNull(result) == null ? result : fallback);
    }
}
