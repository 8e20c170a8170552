/*
 * An exception type that adds nothing to ConfigurationException. Each constructor passes its
 * message, its cause or both to super.
 */
package unnamed;

public final class PlayerException extends ConfigurationException {

    public PlayerException(String s, Throwable t) {
        super(s, t);
    }

    public PlayerException(String message) {
        super(message);
    }

    public PlayerException(Throwable cause) {
        super(cause);
    }
}
