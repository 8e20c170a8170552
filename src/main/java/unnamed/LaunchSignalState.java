package unnamed;

/**
 * The two ready signals of one launch (game, session, index): the launch counts as complete once
 * both have come, and is reported once.
 */
public final class LaunchSignalState {
    private final String gameId;
    private final String sessionId;
    private final int launchIndex;
    private boolean primary;
    private boolean secondary;
    private boolean reported;

    public LaunchSignalState(String gameId, String sessionId, int launchIndex) {
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.launchIndex = launchIndex;
    }

    public String gameId() {
        return gameId;
    }

    public String sessionId() {
        return sessionId;
    }

    public int launchIndex() {
        return launchIndex;
    }

    public void markPrimary() {
        primary = true;
    }

    public void markSecondary() {
        secondary = true;
    }

    public boolean hasPrimary() {
        return primary;
    }

    public boolean hasSecondary() {
        return secondary;
    }

    public boolean isReported() {
        return reported;
    }

    public void markReported() {
        reported = true;
    }
}
