package unnamed;

/**
 * A runtime start makes its game the session's active one: the resume guard is reset so the start
 * is reported even for the game resumed last.
 */
public final class RuntimeStartHook implements GameTracker.Hook {
    private final HomeLaunchManager manager;

    public RuntimeStartHook(HomeLaunchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(String miniAppId, String sessionId) {
        manager.runOnMain(() -> {
            manager.runtimeTracker.reset();
            manager.onGameResumed(miniAppId, sessionId);
            return kotlin.Unit.INSTANCE;
        });
    }
}
