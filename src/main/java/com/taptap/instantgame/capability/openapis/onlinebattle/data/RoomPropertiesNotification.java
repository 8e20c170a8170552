/*
 * Holds a room's id, name and custom properties string, read-only, for a room property change;
 * UpdateRoomPropertiesRequest carries the same name and customProperties pair.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.CodeUtils;
import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class RoomPropertiesNotification {
    private String customProperties;
    private String id;
    private String name;

    public final String getCustomProperties() {
        return this.customProperties;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // id and name go into the builder helper; appendTwo then adds customProperties and the
        // bracket.
        StringBuilder stringBuilder = MiscUtils.newBuilderFive("[id=",
                this.id, ", name=", this.name, ", customProperties=");
        return CodeUtils.appendTwo(stringBuilder, this.customProperties, "]");
    }
}
