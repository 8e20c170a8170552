/*
 * Holds a room id and a PlayerInfo for a room entry event, both read-only; toString nests
 * PlayerInfo's text, e.g. [roomId=r1, playerInfo=[id=p1, ...]].
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class EnterRoomNotification {
    private PlayerInfo playerInfo;
    private String roomId;

    public final PlayerInfo getPlayerInfo() {
        return this.playerInfo;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    @Override
    public String toString() {
        return "[roomId=" + this.roomId + ", playerInfo=" + this.playerInfo + "]";
    }
}
