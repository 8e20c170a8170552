/*
 * Contract for a UUID-identified session exposing enabled flag, state, status, config, listeners
 * and a string support check.
 */
package unnamed;

import java.util.UUID;

public interface ManagedSession {
    UUID getUuid();

    boolean isEnabled();

    void addListener(HostApiRequest listener);

    void removeListener(HostApiRequest listener);

    int getState();

    boolean supports(String value);

    SessionStatus getStatus();

    SessionConfig getConfig();
}
