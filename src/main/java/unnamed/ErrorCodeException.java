/*
 * Wraps a cause as an IOException while keeping a numeric error code that callers can read.
 */
package unnamed;

import java.io.IOException;

/** IOException carrying an error code. */
public final class ErrorCodeException extends IOException {

    public final int errorCode;

    public ErrorCodeException(int message, Throwable cause) {
        super(cause);
        this.errorCode = message;
    }

}
