/*
 * Holds the player id reported on connect; the class never assigns the field itself, and toString
 * passes it with its label to MiscUtils.concatTriple.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class ConnectResponse {
    private String playerId;

    public final String getPlayerId() {
        return playerId;
    }

    @Override
    public String toString() {
        return MiscUtils.concatTriple("[playerId=", this.playerId, "]");
    }
}
