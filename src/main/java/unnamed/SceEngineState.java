package unnamed;

/**
 * Process-wide state of the SCE engine: the bridge listener clears engineRunning when the engine
 * pauses.
 */
public final class SceEngineState {
    public static volatile boolean engineRunning;

    private SceEngineState() {
    }
}
