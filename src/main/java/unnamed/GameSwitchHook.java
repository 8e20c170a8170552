package unnamed;

/** A switch to another game forgets the last resumed game, so its next resume is reported again. */
public final class GameSwitchHook implements GameTracker.Hook {
    private final HomeLaunchManager manager;

    public GameSwitchHook(HomeLaunchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(String miniAppId, String sessionId) {
        manager.runOnMain(() -> {
            manager.runtimeTracker.reset();
            return kotlin.Unit.INSTANCE;
        });
    }
}
