package unnamed;

/** The process-wide flag that the home launch's page listener classes are registered once. */
public final class PageListenerRegistry {
    public static final RunOnceGuard registrationGuard = new RunOnceGuard();

    private PageListenerRegistry() {
    }
}
