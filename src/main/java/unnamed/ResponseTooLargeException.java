package unnamed;

import java.io.IOException;

/** An answer longer than the caller reads (AppHost.readLimited, the heartbeat's declared length). */
public final class ResponseTooLargeException extends IOException {
    public ResponseTooLargeException() {
        super("response too large");
    }
}
