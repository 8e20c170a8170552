/*
 * Immutable value pairing a launch key with a closed flag; equality, hashing and text are all
 * built from both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EndedEvent {

    public final LaunchKey base;
    public final boolean closed;

    public EndedEvent(LaunchKey base, boolean closed) {
        this.base = base;
        this.closed = closed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EndedEvent)) {
            return false;
        }
        EndedEvent other = (EndedEvent) obj;
        // Intrinsics.areEqual treats two null keys as equal, so this comparison does not throw on
        // a null base.
        if (!Intrinsics.areEqual(this.base, other.base)) {
            return false;
        }
        if (this.closed != other.closed) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.base.hashCode();
        // Standard 31-multiplier combine: Boolean.hashCode gives 1231 for true and 1237 for false,
        // so two events with the same key differ by 6.
        result = 31 * result + Boolean.hashCode(this.closed);
        return result;
    }

    @Override
    public final String toString() {
        return "EndedEvent(base=" + this.base + ", closed=" + this.closed + ")";
    }
}
