/*
 * Holds the custom properties string and custom status a player brings into a room;
 * CreateRoomRequest and JoinRoomRequest carry it, and no isValid check looks inside it.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

/**
 * 玩家加入房间时可以自定义的一些属性
 */
@ApiMarker
public final class PlayerCfg {

    /**
     * 自定义属性
     */
    private String customProperties;

    /**
     * 自定义状态
     */
    private Integer customStatus;

    /**
     * 自定义属性
     */
    public final String getCustomProperties() {
        return this.customProperties;
    }

    /**
     * 自定义状态
     */
    public final Integer getCustomStatus() {
        return this.customStatus;
    }
}
