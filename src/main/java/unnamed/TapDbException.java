package unnamed;

/**
 * Raised when an analytics event is refused before it is sent: an empty key, or a property whose
 * value is not one of the types the event may carry.
 */
public class TapDbException extends RuntimeException {
    public TapDbException(String message) {
        super(message);
    }
}
