/*
 * Claim value for a missing mini-app id: all instances compare equal, share one fixed hash code,
 * and print the same fixed reason text.
 */
package unnamed;

public final class MissingMiniAppIdFailure extends Claim {

    @Override
    public final boolean equals(Object other) {
        if (this == other || other instanceof MissingMiniAppIdFailure) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return -1519694958;
    }

    @Override
    public final String toString() {
        return "Failed(reason=miniAppId is empty)";
    }
}
