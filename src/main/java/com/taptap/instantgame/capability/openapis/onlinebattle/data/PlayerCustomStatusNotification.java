/*
 * Holds a player id and that player's custom status as an Integer that may be null; toString
 * prints a missing status as the word null, e.g. [playerId=p1, status=null].
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

/**
 * 玩家状态广播
 */
@ApiMarker
public final class PlayerCustomStatusNotification {
    /**
     * 玩家id
     */
    private String playerId;
    /**
     * 自定义状态
     */
    private Integer status;

    public final String getPlayerId() {
        return this.playerId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return "[playerId=" + this.playerId + ", status=" + this.status + "]";
    }
}
