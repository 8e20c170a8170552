package com.taptap.scegame.container;

import android.os.Bundle;

/** SceGames for the container's other packages. */
public final class SceGamesAccess {
    private SceGamesAccess() {
    }

    public static SCEDradaBexActivity launch(String appId, Bundle params, String... script) throws Exception {
        return SceGames.launch(appId, params, script);
    }

    public static android.content.Intent launchIntent(String appId, Bundle params) {
        return SceGames.launchIntent(appId, params);
    }

    public static String awaitEngine(String prefix) throws InterruptedException {
        return SceGames.awaitEngine(prefix);
    }

    public static void finishAll() {
        SceGames.finishAll();
    }
}
