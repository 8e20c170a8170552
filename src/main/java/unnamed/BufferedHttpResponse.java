/*
 * Wraps a response whose body has already been read fully into a byte array, and serves the status
 * and body from that buffer. Content-Length is computed from the buffer's size, one named header
 * is hidden, and all other header lookups and close() pass to the wrapped response.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BufferedHttpResponse implements AppHttpResponse {
    public final byte[] body;
    /**
     * Created once in the constructor, so every getBodyStream call returns the same stream and
     * shares one read position; the body can be read through it only once.
     */
    public final ByteArrayInputStream bodyStream;
    public final int statusCode;
    public final AppHttpResponse delegate;

    public BufferedHttpResponse(byte[] body, int statusCode, AppHttpResponse delegate) {
        this.body = body;
        this.statusCode = statusCode;
        this.delegate = delegate;
        this.bodyStream = new ByteArrayInputStream(body);
    }

    @Override
    public final int getStatusCode() {
        return statusCode;
    }

    @Override
    public final InputStream getBodyStream() {
        return bodyStream;
    }

    @Override
    public final long contentLength() {
        return body.length;
    }

    @Override
    public final String getHeader(String name) {
        String contentLength = "Content-Length";
        if (name.equalsIgnoreCase(contentLength)) {
            return String.valueOf(body.length);
        }
        // This header is always reported as absent, even if the wrapped response has it.
        if (name.equalsIgnoreCase("X-Lite-Internal-Original-Status")) {
            return null;
        }
        return delegate.getHeader(name);
    }

    @Override
    public final void close() throws IOException {
        delegate.close();
    }
}
