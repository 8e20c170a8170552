package unnamed;

/** A stopped runtime's snapshot is finished by the session's reporter. */
public final class RuntimeStopHook implements GameTracker.Hook {
    private final HomeLaunchManager manager;

    public RuntimeStopHook(HomeLaunchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(String miniAppId, String sessionId) {
        manager.runOnMain(() -> {
            manager.onSessionRemoved(sessionId);
            return kotlin.Unit.INSTANCE;
        });
    }
}
