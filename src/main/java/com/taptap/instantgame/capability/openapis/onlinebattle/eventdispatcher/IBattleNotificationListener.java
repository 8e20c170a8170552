package com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher;

/**
 * One callback per push event type from the online battle service. OnlineBattlePushDispatcher
 * implements this interface and forwards each call unchanged to one registered implementation of
 * the same interface.
 */
public interface IBattleNotificationListener {

    /**
     * An error occurred on the service.
     */
    void onBattleServiceError(com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo errorInfo);

    /** A custom message is received */
    void onCustomMessageReceived(com.taptap.instantgame.capability.openapis.onlinebattle.data.CustomMessageNotification data);

    /** Notification that the connection was lost */
    void onDisconnected(com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo errorInfo);


    /** to receive a frame broadcast */
    void onFrameReceived(com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSynchronization data);


    /** notification that frame synchronization is starting */
    void onFrameSyncStarted(com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStartNotification data);

    /** notification that frame synchronization has stopped */
    void onFrameSyncStopped(com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStopNotification data);

    /** Player custom property changed */
    void onPlayerCustomPropertiesChanged(com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomPropertiesNotification data);

    /** Custom state changes of the player */
    void onPlayerCustomStatusChanged(com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomStatusNotification data);

    /** A player entered the room */
    void onPlayerEntered(com.taptap.instantgame.capability.openapis.onlinebattle.data.EnterRoomNotification data);

    /** A player was kicked out of the room */
    void onPlayerKicked(com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPlayerKickedNotification data);

    /** Player exit room */
    void onPlayerLeft(com.taptap.instantgame.capability.openapis.onlinebattle.data.LeaveRoomNotification data);

    /** Player offline */
    void onPlayerOffline(com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerOfflineNotification data);

    /**
     * Room properties changed. As with the other callbacks, the dispatcher forwards it only once a
     * listener has been registered.
     */
    void onRoomPropertiesChanged(com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPropertiesNotification data);

}
