/*
 * Validates online battle request objects and returns a CheckValidResult whose message names the
 * first field found missing. A null request is treated the same as one whose checked field is
 * missing.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

public final class CheckValidResultKt {
    /**
     * 检查参数是否有效
     */
    public static final CheckValidResult isValid(JoinRoomRequest joinRoomRequest) {
        String roomId = joinRoomRequest != null ? joinRoomRequest.getRoomId() : null;
        // An empty roomId is rejected just like a null one, so "" and a null request both give
        // result false.
        if (roomId == null || roomId.length() == 0) {
            return new CheckValidResult(false, "roomId is null or empty");
        }
        return new CheckValidResult(true, null);
    }


    /**
     * 检查参数是否有效
     */
    public static final CheckValidResult isValid(CreateRoomRequest createRoomRequest) {
        // The short-circuit keeps getRoomCfg from being called on a null request; checks then run
        // roomCfg, maxPlayerCount, type, so a config lacking both count and type reports only
        // maxPlayerCount.
        if (createRoomRequest == null || createRoomRequest.getRoomCfg() == null) {
            return new CheckValidResult(false, "roomCfg is null");
        }
        RoomCfg cfg = createRoomRequest.getRoomCfg();
        if (cfg.getMaxPlayerCount() == null) {
            return new CheckValidResult(false, "roomCfg.maxPlayerCount is null");
        }
        if (cfg.getType() == null) {
            return new CheckValidResult(false, "roomCfg.type is null");
        }
        return new CheckValidResult(true, null);
    }

    /**
     * 检查参数是否有效
     */
    public static final CheckValidResult isValid(SendCustomMessageRequest src) {
        String msg = src != null ? src.getMsg() : null;
        // Only msg is checked; type and receivers may be null and still pass.
        if (msg == null || msg.length() == 0) {
            return new CheckValidResult(false, "msg is null or empty");
        }
        return new CheckValidResult(true, null);
    }
}
