package unnamed;

/**
 * The launcher session's tracking of its games' runtime on GameTracker. stop ends the tracking of
 * the runtime sessions tracked so far (the account changed, or the page closes), reset forgets the
 * last resumed game so a later resume is reported again, and release takes the session's hooks off
 * GameTracker, once, so a closed session hears no more runtime starts, stops, switches or resumes.
 */
public final class RuntimeTracker {
    private final HomeLaunchManager manager;
    private boolean released;

    public RuntimeTracker(HomeLaunchManager manager) {
        this.manager = manager;
    }

    public void stop() {
        try {
            GameTracker.clearSessions(GameTracker.collectSessions());
        } catch (Throwable ignored) {
            // The tracker is best effort, as on privacy withdrawal.
        }
    }

    public void reset() {
        manager.setActiveKey(null);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        manager.getRuntimeStartHook().unsubscribe();
        manager.getRuntimeStopHook().unsubscribe();
        manager.getGameSwitchHook().unsubscribe();
        manager.getGameResumeHook().unsubscribe();
    }
}
