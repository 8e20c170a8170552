/*
 * An IOException subclass that carries another IOException as its cause.
 */
package unnamed;

import java.io.IOException;

public final class IoWrapperException extends IOException {
    public IoWrapperException(IOException cause) {
        super(cause);
    }
}
