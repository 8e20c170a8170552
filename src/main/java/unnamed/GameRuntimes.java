package unnamed;

/**
 * The process's current game runtime, as GameLaunchController takes it when it is made; null
 * while none is set (nothing in this build sets one yet).
 */
public final class GameRuntimes {
    public static volatile GameRuntime current;

    private GameRuntimes() {
    }
}
