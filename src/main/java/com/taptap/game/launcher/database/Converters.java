package com.taptap.game.launcher.database;

import com.google.gson.Gson;
import com.taptap.game.launcher.bean.preload.PreloadLaunchResource;

import java.util.HashMap;

/**
 * Turns the TapMiniAppDatabase columns that hold objects to JSON text and back. Null and empty
 * text both read back as null, so a row written without the object keeps no placeholder.
 */
public final class Converters {
    public final Gson gson = new Gson();

    public GameInfo toGameInfo(String gameInfoString) {
        if (gameInfoString == null || gameInfoString.length() == 0) {
            return null;
        }
        return gson.fromJson(gameInfoString, GameInfo.class);
    }

    public String fromGameInfo(GameInfo gameInfo) {
        return gameInfo == null ? null : gson.toJson(gameInfo);
    }

    public HashMap<String, String> toStringMap(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        return gson.fromJson(value, new StringMapType().getType());
    }

    public String fromStringMap(HashMap<String, String> map) {
        return map == null ? null : gson.toJson(map);
    }

    public PreloadLaunchResource toPreloadLaunchResource(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        return gson.fromJson(value, PreloadLaunchResource.class);
    }

    public String fromPreloadLaunchResource(PreloadLaunchResource resource) {
        return resource == null ? null : gson.toJson(resource);
    }
}
