/*
 * Holds the room id and the id of a player kicked from it, both read-only; toString passes roomId
 * first, then playerId, to MiscUtils.concatFive.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class RoomPlayerKickedNotification {
    private String playerId;
    private String roomId;

    public final String getPlayerId() {
        return this.playerId;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    @Override
    public String toString() {
        return MiscUtils.concatFive("[roomId=", this.roomId, ", playerId=", this.playerId, "]");
    }
}
