package com.u3d.webglhost.script;

import android.net.Uri;

import java.io.File;

/**
 * Loads a host mini game: an http(s) package is downloaded into the package cache and unpacked
 * (GamePackageManager.fetchGamePackage), a file:// game is read where it lies; then its
 * configuration file is read.
 */
public class DefaultConfigLoader extends ConfigLoader {
    protected final String configJson;
    protected final String entryJs;

    public DefaultConfigLoader() {
        this("game.json", "game.js");
    }

    protected DefaultConfigLoader(String configJson, String entryJs) {
        this.configJson = configJson;
        this.entryJs = entryJs;
    }

    @Override
    public GameConfig loadConfig(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
        gameInfo.configJson = configJson;
        gameInfo.entryJs = entryJs;
        File codeDir;
        if (GamePackageManager.isHttpUrl(gameInfo.gameUrl)) {
            gameInfo.mainPKGNetPath = gameInfo.gameUrl;
            File appDir = new File(GamePackageManager.gameRootDir, gameInfo.appId);
            gameInfo.gameCodePath = (gameInfo.versionId == null || gameInfo.versionId.isEmpty()
                    ? appDir : new File(appDir, gameInfo.versionId)).getAbsolutePath();
            codeDir = GamePackageManager.fetchGamePackage(gameInfo);
        } else if (GamePackageManager.isFileUrl(gameInfo.gameUrl)) {
            codeDir = new File(Uri.parse(gameInfo.gameUrl).getPath());
            gameInfo.gameCodePath = codeDir.getAbsolutePath();
        } else {
            return null;
        }
        if (!new File(codeDir, entryJs).isFile()) {
            return null;
        }
        return GamePackageManager.readGameConfig(gameInfo, codeDir);
    }
}
