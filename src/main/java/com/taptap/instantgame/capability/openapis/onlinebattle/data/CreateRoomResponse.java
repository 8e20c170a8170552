/*
 * Wraps the RoomInfo of a created room, read-only; toString nests RoomInfo's own bracketed text.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class CreateRoomResponse {
    private RoomInfo roomInfo;

    public final RoomInfo getRoomInfo() {
        return this.roomInfo;
    }

    @Override
    public String toString() {
        return "[roomInfo=" + this.roomInfo + "]";
    }
}
