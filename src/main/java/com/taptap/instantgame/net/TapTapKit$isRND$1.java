package com.taptap.instantgame.net;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Default RND check: always false, so normal hosts are used until setRND replaces it.
 */
final class TapTapKit$isRND$1 extends Lambda implements Function0 {
    public static final TapTapKit$isRND$1 INSTANCE = new TapTapKit$isRND$1();

    @Override
    public final Boolean invoke() {
        return Boolean.FALSE;
    }

    public TapTapKit$isRND$1() {
        super(0);
    }
}
