/*
 * Holds the data that comes with a frame sync start: an id, the room, a seed and two server time
 * strings. serverTime is the only field with a setter, so it can be replaced after the object is
 * built while the rest can only be read.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class FrameSyncStartNotification {
    private Integer frameSyncId;
    private RoomInfo roomInfo;
    private Integer seed;
    private String serverTime;
    private String serverTms;

    public final Integer getFrameSyncId() {
        return frameSyncId;
    }

    public final RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public final Integer getSeed() {
        return seed;
    }

    public final String getServerTime() {
        return serverTime;
    }

    public final String getServerTms() {
        return serverTms;
    }

    public final void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        RoomInfo roomInfo = this.roomInfo;
        Integer seed = this.seed;
        String serverTms = this.serverTms;
        // Only serverTms is printed, and frameSyncId follows the closing bracket labelled
        // battleId, e.g. [roomInfo=..., seed=7, serverTms=123], battleId=2.
        return "[roomInfo=" + roomInfo + ", seed=" + seed + ", serverTms=" + serverTms + "]" + ", battleId=" + this.frameSyncId;
    }
}
