package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An answer of the app's HTTP layer: status, headers and body stream; close releases it. Its readers
 * also call these by their short names (code, header, body).
 */
public interface AppHttpResponse extends Closeable {
    int getStatusCode();

    InputStream getBodyStream();

    /** The body's length, -1 when not known. */
    long contentLength();

    String getHeader(String name);

    @Override
    void close() throws IOException;

    default int code() {
        return getStatusCode();
    }

    default String header(String name) {
        return getHeader(name);
    }

    default InputStream body() {
        return getBodyStream();
    }
}
