/*
 * An AndroidRuntimeException that carries only a message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class LibraryRuntimeException extends AndroidRuntimeException {
    public LibraryRuntimeException(String message) {
        super(message);
    }
}
