/*
 * Closeable wrapper that pairs an OkHttp Response with an int code so it can be used in
 * try-with-resources; close does not read code.
 */
package unnamed;

import java.io.Closeable;

import okhttp3.Response;

public final class ResponseCloser implements Closeable {
    public final int code;
    public final Response response;

    public ResponseCloser(Response response, int code) {
        this.code = code;
        this.response = response;
    }

    @Override
    public final void close() {
        // Closing releases the response's resources; the response must not be read after this.
        this.response.close();
    }
}
