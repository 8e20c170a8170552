/*
 * Holds the player and room configuration for creating a room; isValid requires roomCfg with
 * maxPlayerCount and type set.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class CreateRoomRequest {
    private PlayerCfg playerCfg;
    private RoomCfg roomCfg;

    public final PlayerCfg getPlayerCfg() {
        return this.playerCfg;
    }

    public final RoomCfg getRoomCfg() {
        return this.roomCfg;
    }
}
