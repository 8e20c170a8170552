package unnamed;

/**
 * Player event callbacks with empty defaults, so implementers override only the events they need;
 * NONE is a shared companion instance.
 */
public interface PlayerEventListener {
    PlayerEventListenerCompanion NONE = new PlayerEventListenerCompanion();

    default void onFirstFrameRendered() {
    }

    default void onPlayPause() {
    }

    default void onPlayStart() {
    }

    default void onVideoSizeChanged(VideoSize videoSize) {
    }
}
