/*
 * Describes one cached game for listing: a display name, a folder name under the game root, the
 * stored game URL and a last-used time. readFromDir builds an entry from a folder's config.json
 * and takes the product name as the display name. The caller then fills in the time and URL.
 * toJsonArray turns a list of entries into one JSON array string.
 */
package com.u3d.webglhost.script;

import com.google.gson.Gson;
import com.u3d.webglhost.util.FileIoUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCacheEntry {

    private String displayName;

    private String gameInfo;

    private String gameUniqueName;

    private long lastUsedTime;

    public GameCacheEntry() {
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGameInfo() {
        return this.gameInfo;
    }

    public String getGameUniqueName() {
        return this.gameUniqueName;
    }

    public long getLastUsedTime() {
        return this.lastUsedTime;
    }

    /**
     * The key "timeStamp" carries lastUsedTime. If a put fails, the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("timeStamp", this.lastUsedTime);
            jSONObject.put("displayName", this.displayName);
            jSONObject.put("gameUniqueName", this.gameUniqueName);
            jSONObject.put("gameInfo", this.gameInfo);
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return jSONObject;
        }
    }

    public GameCacheEntry(String name, String uniqueName) {
        this.displayName = name;
        this.gameUniqueName = uniqueName;
    }

    public void setLastUsedTime(long timestamp) {
        this.lastUsedTime = timestamp;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setGameInfo(String info) {
        this.gameInfo = info;
    }

    public void setGameUniqueName(String uniqueName) {
        this.gameUniqueName = uniqueName;
    }

    /**
     * relativePath is a folder name directly under gameRootDir. Returns null when config.json is
     * missing or parses to null. Gson exceptions on malformed JSON are not caught here.
     */
    public static GameCacheEntry readFromDir(String relativePath) {
        String sb = GamePackageManager.gameRootDir + "/" + relativePath;
        File file = new File(sb, "config.json");
        if (file.exists()) {
            String configStr = FileIoUtil.readText(file, "UTF-8");
            GameConfig config = (GameConfig) new Gson().fromJson(configStr, GameConfig.class);
            if (config == null) {
                return null;
            }
            return new GameCacheEntry(config.getProductName(), relativePath);
        }
        return null;
    }

    /**
     * An empty list gives "[]".
     */
    public static String toJsonArray(List<GameCacheEntry> entries) {
        JSONArray jSONArray = new JSONArray();
        for (GameCacheEntry entry : entries) {
            jSONArray.put(entry.toJson());
        }
        return jSONArray.toString();
    }
}
