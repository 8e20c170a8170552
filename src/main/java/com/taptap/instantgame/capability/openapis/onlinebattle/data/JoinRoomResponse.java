/*
 * Wraps the RoomInfo of a joined room, read-only, with toString nesting RoomInfo's own text.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

/**
 * 加入房间响应
 */
@ApiMarker
public final class JoinRoomResponse {
    /**
     * 房间信息
     */
    private RoomInfo roomInfo;

    public final RoomInfo getRoomInfo() {
        return this.roomInfo;
    }

    @Override
    public String toString() {
        return "[roomInfo=" + this.roomInfo + "]";
    }
}
