package unnamed;

/**
 * The sign-in flow (lite.account passport) that AppHost is running for the page: its id, the
 * stage it reached, and whether the page cancelled it (cancelPassport).
 */
public final class ActiveFlow {
    public final String id;
    public final int stage;
    public volatile boolean cancelled;

    public ActiveFlow(String id, int stage) {
        this.id = id;
        this.stage = stage;
    }
}
