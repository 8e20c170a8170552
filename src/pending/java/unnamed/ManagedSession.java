package unnamed;

import java.util.UUID;

/**
 * A session gives its UUID, state, status and config, and accepts event listeners.
 */
public interface ManagedSession {
    UUID getUuid();

    boolean isEnabled();

    void addListener(EventDispatcher listener);

    void removeListener(EventDispatcher listener);

    int getState();

    boolean supports(String value);

    SessionStatus getStatus();

    SessionConfig getConfig();
}
