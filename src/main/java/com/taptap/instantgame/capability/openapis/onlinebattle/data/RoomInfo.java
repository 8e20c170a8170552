/*
 * Describes one room: its id, name, type, owner, custom properties, player limit and count, player
 * list, status and creation time, all read-only. It is nested in the create, join and room list
 * responses and the frame sync start notification, and its toString nests each Player's own
 * format.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import java.util.List;

import unnamed.CasKind;
import unnamed.CodeUtils;
import unnamed.MiscUtils;
import unnamed.ApiMarker;

@ApiMarker
public final class RoomInfo {
    private String createTime;
    private String customProperties;
    private String id;
    private Integer maxPlayerCount;
    private String name;
    private String ownerId;
    private Integer playerCount;
    private List<Player> players;
    private Integer status;
    private String type;

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getCustomProperties() {
        return this.customProperties;
    }

    public final String getId() {
        return this.id;
    }

    public final Integer getMaxPlayerCount() {
        return this.maxPlayerCount;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final Integer getPlayerCount() {
        return this.playerCount;
    }

    public final List<Player> getPlayers() {
        return this.players;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        // Fields are copied to locals and the text is built by three helper calls plus a
        // StringBuilder chain; status is never printed.
        String id = this.id;
        String name = this.name;
        String type = this.type;
        String ownerId = this.ownerId;
        String customProperties = this.customProperties;
        Integer maxPlayerCount = this.maxPlayerCount;
        Integer playerCount = this.playerCount;
        List<Player> list = this.players;
        String createTime = this.createTime;
        StringBuilder stringBuilder = MiscUtils.newBuilderFive("[id=",
                id, ", name=", name, ", type = ");
        // type, ownerId and the customProperties label are handed to CasKind.appendFour on the
        // same builder.
        CasKind.appendFour(stringBuilder, type, ", ownerId=", ownerId,
                ", customProperties=");
        // maxPlayerCount, playerCount and players go through StringBuilder.append, so a null value
        // prints as null; appendTwo is given createTime and the closing bracket.
        return CodeUtils.appendTwo(stringBuilder.append(customProperties).append(",maxPlayerCount=")
                .append(maxPlayerCount).append(",  playerCount = ").append(playerCount).append(", " +
                "players=").append(list).append(", createTime="), createTime, "]");
    }
}
