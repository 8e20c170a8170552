/*
 * Holds one player's input in a frame: the input data, the sender id and two server time strings.
 * Only serverTime has a setter, so it can be replaced after the object is built while the others
 * can only be read.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.CodeUtils;
import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class PlayerInput {
    private String data;
    private String playerId;
    private String serverTime;
    private String serverTms;

    public final String getData() {
        return this.data;
    }

    public final String getPlayerId() {
        return this.playerId;
    }

    public final String getServerTime() {
        return this.serverTime;
    }

    public final String getServerTms() {
        return this.serverTms;
    }

    public final void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        // The text shows serverTms but leaves out serverTime; appendTwo adds serverTms and the
        // closing bracket.
        StringBuilder stringBuilder = MiscUtils.newBuilderFive("[playerId=",
                this.playerId, ", data=", this.data, ", serverTms=");
        return CodeUtils.appendTwo(stringBuilder, this.serverTms, "]");
    }
}
