/*
 * A zero-argument function singleton whose invoke returns a new EmptyCustomAd; EmptyCreateCustomAd
 * passes INSTANCE to kotlin.lazy as its factory.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class EmptyCustomAdInitializer extends Lambda implements Function0 {
    public static final EmptyCustomAdInitializer INSTANCE = new EmptyCustomAdInitializer();

    public EmptyCustomAdInitializer() {
        super(0);
    }

    @Override
    public final EmptyCustomAd invoke() {
        return new EmptyCustomAd();
    }
}
