/*
 * Holds a custom message and the player id it came with; the class only exposes getters and never
 * assigns either field itself.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class CustomMessageNotification {
    private String msg;
    private String playerId;

    public final String getMsg() {
        return msg;
    }

    public final String getPlayerId() {
        return playerId;
    }

    @Override
    public String toString() {
        return MiscUtils.concatFive("[playerId=", this.playerId, ", msg=", this.msg, "]");
    }
}
