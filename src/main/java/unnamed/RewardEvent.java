package unnamed;

/** The core granted the attempt's reward. */
public final class RewardEvent extends AdAttemptEvent {
    public final RewardInfo reward;

    public RewardEvent(RewardInfo reward) {
        this.reward = reward;
    }
}
