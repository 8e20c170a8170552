/*
 * Holds a player's id, status, custom status and custom properties, read-only, and is what
 * EnterRoomNotification carries. Its fields and toString match Player, so both render alike, e.g.
 * [id=p1, status=1, customStatus=2, customProperties=abc].
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class PlayerInfo {
    private String customProperties;
    private Integer customStatus;
    private String id;
    private Integer status;

    /**
     * @return 自定义属性
     */
    public final String getCustomProperties() {
        return this.customProperties;
    }

    /**
     * @return 自定义状态
     */
    public final Integer getCustomStatus() {
        return this.customStatus;
    }

    /**
     * @return 用户id
     */
    public final String getId() {
        return this.id;
    }

    /**
     * @return 状态
     */
    public final Integer getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        String id = this.id;
        Integer status = this.status;
        Integer customStatus = this.customStatus;
        String customProperties = this.customProperties;
        // status and customStatus are boxed Integers, so a missing value prints as null rather
        // than 0.
        return "[id=" + id + ", status=" + status + ", customStatus=" + customStatus + ", customProperties=" + customProperties + "]";
    }
}
