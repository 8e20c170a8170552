/*
 * Claim subtype wrapping one ClaimedMiniAppDelete. Equality compares the wrapped claim with
 * Checks.areEqual, and the hash is the wrapped claim's own hash, so hashCode needs a non-null
 * claim.
 */
package unnamed;

public final class Claimed extends Claim {
    public final ClaimedMiniAppDelete claim;

    public Claimed(ClaimedMiniAppDelete claim) {
        this.claim = claim;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Claimed) || !Checks.areEqual(this.claim, ((Claimed) obj).claim)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.claim.hashCode();
    }

    @Override
    public final String toString() {
        return "Claimed(claim=" + this.claim + ")";
    }
}
