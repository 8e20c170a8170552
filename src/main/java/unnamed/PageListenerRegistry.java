package unnamed;

/**
 * The process-wide flag that the game SDK's page listener classes are registered once (by a home
 * launch, or by a game process's start).
 */
public final class PageListenerRegistry {
    public static final RunOnceGuard registrationGuard = new RunOnceGuard();

    private PageListenerRegistry() {
    }
}
