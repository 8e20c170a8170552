/*
 * Config loader that treats gameUrl as an asset path. It returns null when the asset is missing;
 * otherwise it sets gameCodePath to it and returns a portrait config.
 */
package com.u3d.webglhost.script;

import com.u3d.webglhost.log.ULog;

public class TestScriptLoader extends ConfigLoader {

    @Override
    public GameConfig loadConfig(GameInfo gameInfo) {
        ULog.d("WEBGLHOST", "TestScriptLoader");
        if (!GamePackageManager.assetExists(gameInfo.gameUrl)) {
            return null;
        }
        gameInfo.gameCodePath = gameInfo.gameUrl;
        GameConfig gameConfig = new GameConfig();
        gameConfig.setDeviceOrientation("portrait");
        return gameConfig;
    }

}
