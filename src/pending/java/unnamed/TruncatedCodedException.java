/*
 * A CodedIOException subtype that passes its message, cause and code straight to its parent.
 */
package unnamed;

public final class TruncatedCodedException extends CodedIOException {
    public TruncatedCodedException(String message, Exception cause, int code) {
        super(message, cause, code);
    }
}
