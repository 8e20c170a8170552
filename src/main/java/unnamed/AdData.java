package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A mini-game's ad settings as the ad loaders read them: its ad id, the error that keeps ads off
 * (null when none), whether the settings are still valid, the window and extras the placement
 * decision takes, and the session the ad runs under.
 */
public final class AdData {
    public final String adId;
    public final Integer errorCode;
    /** Answers whether these settings still hold (Boolean). */
    public final Function0 validity;
    public AdTimeWindow timeWindow;
    public Long extraValue;
    public String extraText;
    public String sessionId = "";
    public String sessionToken = "";
    /** The host's ad binding token these settings came with; a revoke of it ends their loads. */
    public String adKey = "";
    /** The mini-game the ads are requested for. */
    public long minaId;
    /** The running game's id the settings were bound for (its foreground ad events name it). */
    public String miniappId = "";

    public AdData(String adId, Integer errorCode, Function0 validity) {
        this.adId = adId;
        this.errorCode = errorCode;
        this.validity = validity;
    }

    public final boolean isValid() {
        return Boolean.TRUE.equals(validity.invoke());
    }
}
