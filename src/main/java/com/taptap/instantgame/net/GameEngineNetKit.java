/*
 * Single setup call that pushes the host app's settings into the network layer's shared
 * singletons: the authorization source, the logging switch, the region, the custom domain pair,
 * the RND check and the client configuration hook.
 */
package com.taptap.instantgame.net;

import com.taptap.instantgame.net.handler.IObtainAuthorization;
import com.taptap.instantgame.net.handler.ObtainAuthorization;
import com.taptap.instantgame.net.log.TapLogger;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GameEngineNetKit {
    public static final GameEngineNetKit INSTANCE = new GameEngineNetKit();

    private GameEngineNetKit() {
    }

    /**
     * TapHttpClientFactory reads the game version and TapTapKit's host only when it builds a
     * client, and ClientHolder keeps that client. Values set here after a game's client exists do
     * not reach that client.
     */
    public final void init(IObtainAuthorization iOAuth, boolean enableLog, int regionType, Function0 isRND, Pair customDomain, Function1 configClient) {
        Intrinsics.checkNotNullParameter(iOAuth, "iOAuth");
        Intrinsics.checkNotNullParameter(isRND, "isRND");
        ObtainAuthorization.INSTANCE.setOAuthKey(iOAuth);
        TapLogger.INSTANCE.setEnableLog(enableLog);
        TapTapKit.INSTANCE.setRegionType(regionType);
        // customDomain may be null, which leaves host choice to regionType and isRND.
        TapTapKit.INSTANCE.setCustomDomain(customDomain);
        TapTapKit.INSTANCE.setRND(isRND);
        TapHttp.Companion.setConfigClient(configClient);
    }
}
