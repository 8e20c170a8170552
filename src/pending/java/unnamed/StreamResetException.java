/*
 * IOException that carries the ErrorCode2 that reset a stream; its message is "stream was reset: "
 * followed by the code's text.
 */
package unnamed;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final ErrorCode2 errorCode;

    public StreamResetException(ErrorCode2 errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
