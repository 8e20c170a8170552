package unnamed;

/**
 * What the home activity tells the launcher's sessions about: the account changed, teen mode was
 * turned on, or the page that hosts the games closed.
 */
public enum SessionEventType {
    IDENTITY_CHANGED,
    TEEN_MODE_CHANGED,
    HOST_CLOSED
}
