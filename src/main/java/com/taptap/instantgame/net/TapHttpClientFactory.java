/*
 * Builds the TapHttp client for one instant game when ClientHolder misses. The client is named
 * with the game version from the current authorization source and signs requests with the game id.
 * It also has authorization enabled, fixed timeouts and TapTapKit's host at build time.
 */
package com.taptap.instantgame.net;

import com.taptap.instantgame.net.handler.IObtainAuthorization;
import com.taptap.instantgame.net.handler.ObtainAuthorization;
import com.taptap.instantgame.net.handler.DefaultTapHttpSign;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class TapHttpClientFactory extends Lambda implements Function0 {
    final Long timeout;
    final String instantGameId;

    @Override
    public final TapHttp invoke() {
        IObtainAuthorization oAuthKey = ObtainAuthorization.INSTANCE.getOAuthKey();
        // A missing authorization source or version becomes an empty version string.
        String instantGameVersion = oAuthKey != null ? oAuthKey.getInstantGameVersion() : null;
        TapHttp.Builder builder = TapHttp.Companion.newBuilder("TapInstantGame", instantGameVersion == null ? "" : instantGameVersion)
                .signHandler(new DefaultTapHttpSign(new InstantGameIdSupplier(this.instantGameId)))
                .enableAuthorization();
        Long connectTimeout = this.timeout;
        // A null timeout falls back to 10000 for the connect timeout, and a given value is passed
        // through unchanged. Write and read timeouts are always 5000.
        return builder.connectTimeout(connectTimeout != null ? connectTimeout.longValue() : 10000L).writeTimeout(5000L).readTimeout(5000L)
                .domain(TapTapKit.INSTANCE.getDomainHost()).build();
    }

    public TapHttpClientFactory(Long timeout, String instantGameId) {
        super(0);
        this.timeout = timeout;
        this.instantGameId = instantGameId;
    }
}
