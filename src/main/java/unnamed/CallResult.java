package unnamed;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/** An OkHttp call as the app's HTTP layer runs it (HttpExecutor); cancel also runs the request's cancel hook. */
public final class CallResult implements HttpResult {
    public final Call call;
    public final Runnable onCancel;

    public CallResult(Call call, Runnable onCancel) {
        this.call = call;
        this.onCancel = onCancel;
    }

    @Override
    public AppHttpResponse execute() throws IOException {
        return new Answer(call.execute());
    }

    @Override
    public void cancel() {
        call.cancel();
        if (onCancel != null) {
            onCancel.run();
        }
    }

    /** The call's response; its body is read as it streams in. */
    static final class Answer implements AppHttpResponse {
        final Response response;

        Answer(Response response) {
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public InputStream getBodyStream() {
            return response.body().byteStream();
        }

        @Override
        public long contentLength() {
            return response.body().contentLength();
        }

        @Override
        public String getHeader(String name) {
            return response.header(name);
        }

        @Override
        public void close() {
            response.close();
        }
    }
}
