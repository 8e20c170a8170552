/*
 * Function that returns the game id captured at construction. TapHttpClientFactory hands it to
 * DefaultTapHttpSign so signing uses the id of the game that the client serves.
 */
package com.taptap.instantgame.net;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class InstantGameIdSupplier extends Lambda implements Function0 {
    final String instantGameId;

    @Override
    public final String invoke() {
        return instantGameId;
    }

    public InstantGameIdSupplier(String instantGameId) {
        super(0);
        this.instantGameId = instantGameId;
    }
}
