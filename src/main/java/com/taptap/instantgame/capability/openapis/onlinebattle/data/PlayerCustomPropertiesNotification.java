/*
 * Holds a player id and that player's custom properties string, both read-only; toString passes
 * them with their labels to MiscUtils.concatFive.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class PlayerCustomPropertiesNotification {
    /**
     * 玩家id
     */
    private String playerId;
    /**
     * 自定义属性
     */
    private String properties;

    public final String getPlayerId() {
        return this.playerId;
    }

    public final String getProperties() {
        return this.properties;
    }

    @Override
    public String toString() {
        return MiscUtils.concatFive("[playerId=", this.playerId, ", properties=", this.properties, "]");
    }
}
