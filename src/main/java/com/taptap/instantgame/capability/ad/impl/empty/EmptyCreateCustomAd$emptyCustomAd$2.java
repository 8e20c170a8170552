package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Stateless maker of the empty custom ad; it only serves the delegate in EmptyCreateCustomAd.
 */
final class EmptyCreateCustomAd$emptyCustomAd$2 extends Lambda implements Function0 {
    /**
     * It has no state, so one shared instance is enough.
     */
    public static final EmptyCreateCustomAd$emptyCustomAd$2 INSTANCE = new EmptyCreateCustomAd$emptyCustomAd$2();

    public EmptyCreateCustomAd$emptyCustomAd$2() {
        super(0);
    }

    @Override
    public final EmptyCustomAd invoke() {
        return new EmptyCustomAd();
    }
}
