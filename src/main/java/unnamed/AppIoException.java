/*
 * An IOException subtype whose three constructors pass the message, the cause, or both straight to
 * IOException.
 */
package unnamed;

import java.io.IOException;

public class AppIoException extends IOException {
    public AppIoException(String message) {
        super(message);
    }

    public AppIoException(String message, Throwable th) {
        super(message, th);
    }

    public AppIoException(Throwable th) {
        super(th);
    }
}
