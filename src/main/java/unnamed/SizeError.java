package unnamed;

import java.util.Objects;

/** A cache size that could not be measured, with the reason (an I/O or security message). */
public final class SizeError implements SizeResult {
    public final String reason;

    public SizeError(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof SizeError && Objects.equals(reason, ((SizeError) obj).reason));
    }

    @Override
    public int hashCode() {
        return reason == null ? 0 : reason.hashCode();
    }

    @Override
    public String toString() {
        return "Error(reason=" + reason + ')';
    }
}
