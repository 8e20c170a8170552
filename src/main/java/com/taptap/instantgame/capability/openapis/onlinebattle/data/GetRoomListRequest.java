/*
 * Describes a page query for the room list: how many rooms, from which offset, and an optional
 * room type.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.ApiMarker;

/**
 * 获取房间列表请求
 */
@ApiMarker
public final class GetRoomListRequest {

    /**
     * @defaultValue 获取的数量，默认20
     */
    private final int limit;

    /**
     * @defaultValue 获取的偏移量，默认0
     */
    private int offset;

    /**
     * 匹配房间类型，可选
     */
    private String roomType;

    public GetRoomListRequest() {
        // limit is final and set only here, so every request asks for 20; offset and roomType have
        // no setters and start at 0 and null.
        limit = 20;
    }

    public final int getLimit() {
        return limit;
    }

    public final int getOffset() {
        return offset;
    }

    public final String getRoomType() {
        return roomType;
    }

}
