/*
 * Acts as a single process-wide relay for battle push events. Each listener method checks its
 * argument for null and passes it unchanged to the one listener stored by setNotificationListener.
 * That listener lives in a static field shared by all callers, so a later registration replaces
 * the earlier one. Events that arrive while no listener is set are dropped without any error or
 * buffering, so registration must happen before any event that matters.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher;

import com.taptap.instantgame.capability.openapis.onlinebattle.data.BattleErrorInfo;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.CustomMessageNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.EnterRoomNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStartNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSyncStopNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.FrameSynchronization;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.LeaveRoomNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomPropertiesNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerCustomStatusNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.PlayerOfflineNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPlayerKickedNotification;
import com.taptap.instantgame.capability.openapis.onlinebattle.data.RoomPropertiesNotification;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Online Battle Component Notification
 */
public final class OnlineBattlePushDispatcher implements IBattleNotificationListener {

    /**
     * This is the only instance that can exist, because the constructor is private. It also has
     * the IBattleNotificationListener type, so it can be passed anywhere a listener is accepted.
     */
    public static final OnlineBattlePushDispatcher INSTANCE = new OnlineBattlePushDispatcher();

    /**
     * Static rather than per-instance, it starts null and is written only by
     * setNotificationListener. While it is null, every forwarding method returns without doing
     * anything.
     */
    @Nullable
    private static IBattleNotificationListener pushEventListener;

    private OnlineBattlePushDispatcher() {
    }

    /**
     * An error occurred on the service.
     */
    @Override
    public void onBattleServiceError(@NotNull BattleErrorInfo errorInfo) {
        // Null input fails here with an exception before the listener is looked up, so a listener
        // never receives a null errorInfo.
        Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
        // Copies the static field into a local once, so the null check and the call use the same
        // reference even if setNotificationListener runs in between.
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onBattleServiceError(errorInfo);
        }
    }

    /**
     * A custom message is received
     */
    @Override
    public void onCustomMessageReceived(@NotNull CustomMessageNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        // Passes on the same object; the dispatcher neither copies nor inspects the message.
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onCustomMessageReceived(data);
        }
    }

    /**
     * Notification that the connection was lost
     */
    @Override
    public void onDisconnected(@NotNull BattleErrorInfo errorInfo) {
        // Uses the same BattleErrorInfo type as onBattleServiceError but calls a separate listener
        // method, so a listener can tell a lost connection from a service error only by which
        // method is called.
        Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onDisconnected(errorInfo);
        }
    }

    /**
     * to receive a frame broadcast
     */
    @Override
    public void onFrameReceived(@NotNull FrameSynchronization data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        // There is no filtering or rate control: each frame that reaches this method is passed on
        // once, synchronously, on the caller's thread.
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onFrameReceived(data);
        }
    }

    /**
     * notification that frame synchronization is starting
     */
    @Override
    public void onFrameSyncStarted(@NotNull FrameSyncStartNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            // Start and stop are passed on independently, and the dispatcher keeps no record of
            // whether synchronization is running, so a stop without an earlier start is passed on
            // as is.
            iBattleNotificationListener.onFrameSyncStarted(data);
        }
    }

    /**
     * notification that frame synchronization has stopped
     */
    @Override
    public void onFrameSyncStopped(@NotNull FrameSyncStopNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onFrameSyncStopped(data);
        }
    }

    /**
     * Player custom property changed
     */
    @Override
    public void onPlayerCustomPropertiesChanged(@NotNull PlayerCustomPropertiesNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            // Any exception thrown by the listener propagates out of this call to whoever raised
            // the event.
            iBattleNotificationListener.onPlayerCustomPropertiesChanged(data);
        }
    }

    /**
     * Custom state changes of the player
     */
    @Override
    public void onPlayerCustomStatusChanged(@NotNull PlayerCustomStatusNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onPlayerCustomStatusChanged(data);
        }
    }

    /**
     * A player entered the room
     */
    @Override
    public void onPlayerEntered(@NotNull EnterRoomNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onPlayerEntered(data);
        }
    }

    /**
     * A player was kicked out of the room
     */
    @Override
    public void onPlayerKicked(@NotNull RoomPlayerKickedNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            // Returns normally when no listener is set, so the caller cannot tell whether the kick
            // was delivered.
            iBattleNotificationListener.onPlayerKicked(data);
        }
    }

    /**
     * Player exit room
     */
    @Override
    public void onPlayerLeft(@NotNull LeaveRoomNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onPlayerLeft(data);
        }
    }

    /**
     * Player offline
     */
    @Override
    public void onPlayerOffline(@NotNull PlayerOfflineNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onPlayerOffline(data);
        }
    }

    /**
     * Has no doc comment of its own but follows the same check, copy and forward steps as the
     * other events.
     */
    @Override
    public void onRoomPropertiesChanged(@NotNull RoomPropertiesNotification data) {
        Intrinsics.checkNotNullParameter(data, "data");
        IBattleNotificationListener iBattleNotificationListener = pushEventListener;
        if (iBattleNotificationListener != null) {
            iBattleNotificationListener.onRoomPropertiesChanged(data);
        }
    }

    /**
     * Replaces any earlier listener. Null is rejected, so once set, the listener can be swapped
     * but not cleared through this method. Passing INSTANCE itself would make every event forward
     * to itself without end.
     */
    public final void setNotificationListener(@NotNull IBattleNotificationListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        pushEventListener = listener;
    }
}
