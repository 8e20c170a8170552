package com.taptap.instantgame.net;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Supplies the captured game id to the sign handler.
 */
final class ClientHolder$getApi$1$1 extends Lambda implements Function0 {
    final String instantGameId;

    @Override
    public final String invoke() {
        return instantGameId;
    }

    public ClientHolder$getApi$1$1(String instantGameId) {
        super(0);
        this.instantGameId = instantGameId;
    }
}
