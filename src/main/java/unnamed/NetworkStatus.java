package unnamed;

/**
 * Whether the app can reach the network now, and whether it is blocked from it (restricted), as the
 * page's lite.network and lite.networkChanged see it. Equal values are one status, so a change is
 * sent once.
 */
public final class NetworkStatus {
    public final boolean available;
    public final boolean restricted;

    public NetworkStatus(boolean available, boolean restricted) {
        this.available = available;
        this.restricted = restricted;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NetworkStatus)) return false;
        NetworkStatus status = (NetworkStatus) other;
        return available == status.available && restricted == status.restricted;
    }

    @Override
    public int hashCode() {
        return (available ? 2 : 0) | (restricted ? 1 : 0);
    }
}
