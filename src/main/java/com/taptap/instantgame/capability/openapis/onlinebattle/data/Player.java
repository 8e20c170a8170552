/*
 * Holds one player's id, status, custom status and custom properties, read-only, as listed in
 * RoomInfo's players. It has the same fields and toString format as PlayerInfo.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class Player {
    private String customProperties;
    private Integer customStatus;
    private String id;
    private Integer status;

    public final String getCustomProperties() {
        return this.customProperties;
    }

    public final Integer getCustomStatus() {
        return this.customStatus;
    }

    public final String getId() {
        return this.id;
    }

    public final Integer getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        String id = this.id;
        Integer status = this.status;
        Integer customStatus = this.customStatus;
        String customProperties = this.customProperties;
        // String concatenation turns null fields into the word null, e.g. [id=p1, status=null,
        // customStatus=null, customProperties=null].
        return "[id=" + id + ", status=" + status + ", customStatus=" + customStatus + ", customProperties=" + customProperties + "]";
    }
}
