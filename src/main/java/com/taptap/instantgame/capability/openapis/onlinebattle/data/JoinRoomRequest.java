/*
 * Holds the room id and player config for joining a room; unlike the other request types here,
 * both fields have setters.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

/**
 * 加入房间请求
 */
@ApiMarker
public final class JoinRoomRequest {

    /**
     * 玩家配置
     */
    private PlayerCfg playerCfg;

    /**
     * 房间ID
     */
    private String roomId;

    /**
     * 玩家配置
     */
    public final PlayerCfg getPlayerCfg() {
        return this.playerCfg;
    }

    /**
     * 房间ID
     */
    public final String getRoomId() {
        return this.roomId;
    }

    /**
     * 玩家配置
     */
    public final void setPlayerCfg(PlayerCfg playerCfg) {
        this.playerCfg = playerCfg;
    }

    /**
     * 房间ID
     */
    public final void setRoomId(String roomId) {
        // isValid rejects a null or empty id, so set a non-empty value before validating;
        // playerCfg is not checked.
        this.roomId = roomId;
    }

}
