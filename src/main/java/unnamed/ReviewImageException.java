package unnamed;

/** A picked review image the app cannot take; the message is for the page. */
public final class ReviewImageException extends Exception {
    public ReviewImageException(String message) {
        super(message);
    }
}
