package unnamed;

/**
 * A picked review image that could not be copied in (unreadable, too large, unsupported format,
 * no room to keep it); the message is the one the page shows.
 */
public final class ImageImportException extends Exception {
    public ImageImportException(String message) {
        super(message);
    }
}
