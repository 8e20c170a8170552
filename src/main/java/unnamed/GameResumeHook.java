package unnamed;

/** A resumed game is reported to the session (which drops a repeat of the same game and session). */
public final class GameResumeHook implements GameTracker.Hook {
    private final HomeLaunchManager manager;

    public GameResumeHook(HomeLaunchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(String miniAppId, String sessionId) {
        manager.runOnMain(() -> {
            manager.onGameResumed(miniAppId, sessionId);
            return kotlin.Unit.INSTANCE;
        });
    }
}
