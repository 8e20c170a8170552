/*
 * Holds the frame sync id, room id and reason given when a frame sync stops.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class FrameSyncStopNotification {
    private Integer frameSyncId;
    private String reason;
    private String roomId;

    public final Integer getFrameSyncId() {
        return frameSyncId;
    }

    public final String getReason() {
        return reason;
    }

    public final String getRoomId() {
        return roomId;
    }

    @Override
    public String toString() {
        // reason is left out of the text, and the id follows the bracket as battleId, e.g.
        // [roomId=r1], battleId=3.
        return "[roomId=" + roomId + "], battleId=" + frameSyncId;
    }
}
