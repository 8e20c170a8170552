/*
 * Immutable pair of a non-null fallback quality and an int rule with value equality; DEFAULT holds
 * VideoQuality.NONE and rule 0.
 */
package unnamed;

public final class RuleStrategy {
    public static final RuleStrategy DEFAULT = new RuleStrategy(VideoQuality.NONE, 0);

    public final VideoQuality fallbackQuality;
    public final int fallbackRule;

    public RuleStrategy(VideoQuality fallbackQuality, int fallbackRule) {
        // Only the quality is checked, and any int rule, negative ones included, is accepted.
        if (fallbackQuality == null) {
            throw new NullPointerException("Null fallbackQuality");
        }
        this.fallbackQuality = fallbackQuality;
        this.fallbackRule = fallbackRule;
    }

    @Override
    public final boolean equals(Object other) {
        if (other != this) {
            if (other instanceof RuleStrategy) {
                RuleStrategy strategy = (RuleStrategy)other;
                if (this.fallbackQuality.equals(strategy.fallbackQuality) && this.fallbackRule == strategy.fallbackRule) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 0xf4243 is 1000003 in hex. Since * binds tighter than ^, this computes ((qualityHash ^
        // 1000003) * 1000003) ^ fallbackRule, and with rule 0 the last XOR leaves the product
        // unchanged.
        return (this.fallbackQuality.hashCode() ^ 0xf4243) * 1000003 ^ this.fallbackRule;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("RuleStrategy{fallbackQuality=");
        builder.append(this.fallbackQuality);
        builder.append(", fallbackRule=");
        return FormatSupport.appendIntAndBuild(this.fallbackRule, "}", builder);
    }
}
