package com.taptap.instantgame.net;

import kotlin.jvm.internal.Lambda;
import unnamed.NoArgFunction;

/**
 * Supplies the captured game id to the sign handler.
 */
final class ClientHolder$getApi$1$1 extends Lambda implements NoArgFunction {
    final String instantGameId;

    @Override
    public final String invoke() {
        return instantGameId;
    }

    public ClientHolder$getApi$1$1(String str) {
        super(0);
        this.instantGameId = str;
    }
}
