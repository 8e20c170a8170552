package unnamed;

/** The attempt closed: whether the ad played to its end, whether it was rewarded, and its token. */
public final class AdClosedEvent extends AdAttemptEvent {
    public final boolean isEnded;
    public final boolean rewarded;
    public final String token;

    public AdClosedEvent(boolean isEnded, boolean rewarded, String token) {
        this.isEnded = isEnded;
        this.rewarded = rewarded;
        this.token = token;
    }
}
