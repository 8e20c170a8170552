package unnamed;

/** A granted reward: the attempt's token, the amount and the reward's name. */
public final class RewardInfo {
    public final String token;
    public final int amount;
    public final String name;

    public RewardInfo(String token, int amount, String name) {
        this.token = token;
        this.amount = amount;
        this.name = name;
    }
}
