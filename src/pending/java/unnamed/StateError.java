/*
 * Value that pairs an integer error code with an optional cause. Equality, hashing and the text
 * form all use both fields.
 */
package unnamed;

// Value type: (int code, Throwable cause)
public final class StateError {
    public final int code;
    public final Throwable cause;

    public StateError(int code, @org.jetbrains.annotations.Nullable Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof StateError)) return false;
        StateError that = (StateError) other;
        // A null cause equals only another null cause. A non-null cause is compared with its own
        // equals.
        return this.code == that.code
                && (this.cause == null ? that.cause == null : this.cause.equals(that.cause));
    }

    @Override
    public final int hashCode() {
        // A null cause contributes 0, which matches how equals treats two null causes.
        return (code ^ 1000003) * 1000003 ^ (cause == null ? 0 : cause.hashCode());
    }

    @Override
    public final String toString() {
        return "StateError{" +
                "code=" + code +
                ", cause=" + cause +
                "}";
    }
}
