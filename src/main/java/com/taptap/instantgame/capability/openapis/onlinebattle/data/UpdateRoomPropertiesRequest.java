/*
 * Holds a room name and custom properties string; the class only exposes getters and never assigns
 * either field.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

@ApiMarker
public final class UpdateRoomPropertiesRequest {
    private String customProperties;
    private String name;

    public final String getCustomProperties() {
        return this.customProperties;
    }

    public final String getName() {
        return this.name;
    }
}
