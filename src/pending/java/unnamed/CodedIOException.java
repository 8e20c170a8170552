/*
 * IOException that carries an integer error code along with the usual message and cause; every one
 * of the four constructors sets the code and passes any message or cause on to IOException.
 */
package unnamed;

import java.io.IOException;

public class CodedIOException extends IOException {
    public final int errorCode;

    public CodedIOException(int errorCode) {
        this.errorCode = errorCode;
    }

    public CodedIOException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public CodedIOException(Exception cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public CodedIOException(String message, Exception cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
