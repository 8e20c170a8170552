package unnamed;

/**
 * A launch the admission check let through: whether the player is an adult, and the play time
 * left in milliseconds (0: no limit).
 */
public final class AdmissionDecision {
    public final boolean adult;
    public final long playWindowMillis;

    public AdmissionDecision(boolean adult, long playWindowMillis) {
        this.adult = adult;
        this.playWindowMillis = playWindowMillis;
    }
}
