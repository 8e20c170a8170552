/*
 * Default RND check for TapTapKit: it always answers false, so host selection uses the non-RND
 * hosts until init passes another function.
 */
package com.taptap.instantgame.net;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class DefaultRndCheck extends Lambda implements Function0 {
    public static final DefaultRndCheck INSTANCE = new DefaultRndCheck();

    @Override
    public final Boolean invoke() {
        return Boolean.FALSE;
    }

    public DefaultRndCheck() {
        super(0);
    }
}
