/*
 * Holds the settings for a new room: name, type, maximum player count, custom properties and a
 * JSONObject of match parameters. isValid in CheckValidResultKt rejects a config whose
 * maxPlayerCount or type is null; the other three may be null.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import org.json.JSONObject;

import unnamed.ApiMarker;

@ApiMarker
public final class RoomCfg {
    private String customProperties;
    private JSONObject matchParams;
    private Integer maxPlayerCount;
    private String name;
    private String type;

    public final String getCustomProperties() {
        return this.customProperties;
    }

    public final JSONObject getMatchParams() {
        return this.matchParams;
    }

    public final Integer getMaxPlayerCount() {
        return this.maxPlayerCount;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }
}
