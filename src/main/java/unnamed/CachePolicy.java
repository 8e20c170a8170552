package unnamed;

/**
 * The config a runtime launch session is started with (RuntimeLaunchSession.config): the game it
 * is for, the profile JSON it carries (null when none) and its flags.
 */
public final class CachePolicy {
    public final String gameId;
    public final String profileJson;
    public final int flags;

    public CachePolicy(String gameId, String profileJson, int flags) {
        this.gameId = gameId;
        this.profileJson = profileJson;
        this.flags = flags;
    }
}
