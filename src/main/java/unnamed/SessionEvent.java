package unnamed;

/**
 * A change on the host side that every session hears about. Two events are equal when their types
 * are.
 */
public final class SessionEvent implements ContainerEvent {
    public final SessionEventType type;

    public SessionEvent(SessionEventType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof SessionEvent && type == ((SessionEvent) other).type;
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }

    @Override
    public String toString() {
        return "SessionEvent(type=" + type + ")";
    }
}
