package unnamed;

public interface TimedSource {
    boolean isReady();

    FrameInfo getFrame(long timeUs);

    long getPosition();

    /**
     * Implementations report not ended unless they override this.
     */
    default boolean isEnded() {
        return false;
    }
}
