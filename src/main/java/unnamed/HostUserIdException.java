package unnamed;

/** The host has no account id to give analytics (nobody is signed in, or the profile has no id). */
public final class HostUserIdException extends Exception {
    public HostUserIdException(String message) {
        super(message);
    }
}
