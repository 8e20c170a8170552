package unnamed;

import java.io.IOException;

/** A call that could not be built (QiniuHostsInterceptor: its Ionia request): running it fails with the cause. */
public final class ErrorResponse implements HttpResult {
    public final Throwable cause;

    public ErrorResponse(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public AppHttpResponse execute() throws IOException {
        if (cause instanceof IOException) {
            throw (IOException) cause;
        }
        throw new IOException("ionia encryption unavailable", cause);
    }

    @Override
    public void cancel() {
    }
}
