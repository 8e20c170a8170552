package unnamed;

/**
 * The launch with this id is torn down for this reason: the session stops its container, reports
 * the exit or the launch failure, and frees what the launch held. Equal when both fields are.
 */
public final class TeardownEffect implements LaunchEffect {
    public final long id;
    public final ExitReason reason;

    public TeardownEffect(long id, ExitReason reason) {
        this.id = id;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof TeardownEffect && id == ((TeardownEffect) other).id
                && reason == ((TeardownEffect) other).reason;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id) * 31 + reason.hashCode();
    }

    @Override
    public String toString() {
        return "Teardown(id=" + id + ", reason=" + reason + ")";
    }
}
