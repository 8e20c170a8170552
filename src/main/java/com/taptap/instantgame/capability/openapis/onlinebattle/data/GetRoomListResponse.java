/*
 * Holds one page of the room list: the rooms, the offset and whether more rooms follow.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiMarker;

/**
 * 获取房间列表响应
 */
@ApiMarker
public final class GetRoomListResponse {

    /**
     * 房间列表
     */
    private final List<RoomInfo> rooms = new ArrayList();

    /**
     * 偏移量
     */
    private int offset;

    /**
     * 是否还有更多
     */
    private boolean hasMore;

    /**
     * 房间列表
     */
    public final List<RoomInfo> getRooms() {
        // Returns the list itself, never null since the final field starts as an empty ArrayList;
        // callers that add or remove entries change this response's contents.
        return this.rooms;
    }

    /**
     * 偏移量
     */
    public final int getOffset() {
        return this.offset;
    }

    /**
     * 是否还有更多
     */
    public final boolean getHasMore() {
        // A false value on a fresh object is just the boolean default, since this class never sets
        // the field.
        return this.hasMore;
    }

    @Override
    public String toString() {
        List<RoomInfo> list = this.rooms;
        int offset = this.offset;
        boolean hasMore = this.hasMore;
        return "[rooms=" + list + ", offset=" + offset + ", hasMore=" + hasMore + "]";
    }
}
