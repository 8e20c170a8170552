/*
 * Extracts the originating game's identifiers from navigation data and copies them into a tracking
 * JSON object. The data arrives as a JSON string, either directly or under the "game_nav_data" key
 * of a Bundle. Gson parses it into MiniGameNavData. A missing bundle, a missing key or unparsable
 * text all end as null, so callers see no exception from parsing.
 */
package com.taptap.instantgame.capability.dependency.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.taptap.instantgame.capability.dependency.bean.FromGameInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniGameNavData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;

/**
 * 游戏导航信息工具类
 */
public final class GameNavInfoUtilKt {
    private static final String KEY_FROM_GAME_ID = "from_game_id";
    private static final String KEY_FROM_MINI_GAME_ID = "from_mini_game_id";

    public static final void putFromGameInfoToTrack(final JSONObject json, final String navDataJson) throws JSONException {
        MiniGameNavData gameNavData;
        // Short-circuits to null for a null string or a failed parse before getFromGameInfo is
        // reached.
        FromGameInfo fromGameInfo = (navDataJson == null || (gameNavData = toGameNavData(navDataJson)) == null) ? null : gameNavData.getFromGameInfo();
        // With no source info the json object is left unchanged, rather than being given empty
        // keys.
        if (fromGameInfo != null) {
            json.put("from_game_id", fromGameInfo.getTapAppId());
            json.put("from_mini_game_id", fromGameInfo.getMiniAppId());
        }
    }

    public static final void putFromGameInfoToTrack(final JSONObject json, final Bundle bundle) throws JSONException {
        FromGameInfo fromGameInfo = getFromGameInfo(bundle);
        if (fromGameInfo != null) {
            json.put("from_game_id", fromGameInfo.getTapAppId());
            json.put("from_mini_game_id", fromGameInfo.getMiniAppId());
        }
    }

    private static final MiniGameNavData toGameNavData(String navDataJson) {
        try {
            // Any exception from Gson, such as malformed JSON, is caught below and logged under
            // the Bundle-based caller's tag, even on the string path.
            return (MiniGameNavData) new Gson().fromJson(navDataJson, MiniGameNavData.class);
        } catch (Exception e) {
            AppLog.DEFAULT.e("getGameNavDataFromArgs", "parse GAME_NAV_DATA to MiniGameNavData failed", e);
            return null;
        }
    }

    public static final MiniGameNavData getGameNavDataFromArgs(Bundle bundle) {
        String navDataJson;
        if (bundle == null || (navDataJson = bundle.getString("game_nav_data")) == null) {
            return null;
        }
        return toGameNavData(navDataJson);
    }

    public static final FromGameInfo getFromGameInfo(Bundle bundle) {
        MiniGameNavData gameNavData = getGameNavDataFromArgs(bundle);
        if (gameNavData != null) {
            return gameNavData.getFromGameInfo();
        }
        return null;
    }
}
