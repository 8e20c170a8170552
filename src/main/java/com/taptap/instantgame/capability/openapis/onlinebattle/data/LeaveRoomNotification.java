/*
 * Holds the player id, room id and room owner id for a player leaving a room, all read-only.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.CodeUtils;
import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class LeaveRoomNotification {
    private String playerId;
    private String roomId;
    private String roomOwnerId;

    public final String getPlayerId() {
        return this.playerId;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final String getRoomOwnerId() {
        return this.roomOwnerId;
    }

    @Override
    public String toString() {
        // The builder helper receives roomId, roomOwnerId and the playerId label; appendTwo is
        // then given playerId and the closing bracket.
        StringBuilder stringBuilder = MiscUtils.newBuilderFive("[roomId=",
                this.roomId, ", roomOwnerId=", this.roomOwnerId, ", playerId=");
        return CodeUtils.appendTwo(stringBuilder, this.playerId, "]");
    }
}
