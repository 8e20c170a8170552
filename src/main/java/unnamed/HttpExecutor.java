/*
 * Turns an app-level request into an OkHttp Call. resolve forwards to buildRequest without the
 * ContextKeys tag. buildRequest reuses the shared client from HttpClientProvider unless the
 * request's timeouts differ, copies the headers and picks a body by HTTP method. It then wraps the
 * Call and the request's cancel hook in a CallResult.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import kotlin.jvm.internal.Intrinsics;

final public class HttpExecutor implements HttpCallFactory {

    /**
     * Zero-length body, set once in the static block and attached when a method that needs a body
     * arrives without one.
     */
    public static final RequestBody EMPTY_BODY;
    public static final ByteArrayInputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]);

    @Override
    public HttpResult resolve(AppHttpRequest request) {
        return HttpExecutor.buildRequest(request, false);
    }

    static {
        EMPTY_BODY = TlsProtocolUiProvider.createRequestBodyWithDefaults(6, null, new byte[0]);
    }

    public static CallResult buildRequest(AppHttpRequest httpRequest, boolean unbound) {

        OkHttpClient.Builder clientBuilder;
        int connectTimeoutMillis = httpRequest.connectTimeoutMs;
        OkHttpClient callFactory = HttpClientProvider.client;
        int callTimeoutMillis = httpRequest.callTimeoutMs;
        int readTimeoutMillis = httpRequest.readTimeoutMs;

        // A derived client is built only when a timeout differs, and a call timeout of 0 matches
        // only a client whose call timeout is also 0. Example: a request at 10000/10000/0 against
        // a client at 10000/10000/0 reuses the shared client.
        if(connectTimeoutMillis != callFactory.connectTimeoutMillis() || readTimeoutMillis != callFactory.readTimeoutMillis() || (callTimeoutMillis == 0 ? callFactory.callTimeoutMillis() != 0 : callTimeoutMillis != callFactory.callTimeoutMillis())) {
            clientBuilder = callFactory.newBuilder();
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            clientBuilder.connectTimeout(((long)connectTimeoutMillis), timeUnit);
            clientBuilder.readTimeout(((long)readTimeoutMillis), timeUnit);
            if(callTimeoutMillis > 0) {
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                clientBuilder.callTimeout(callTimeoutMillis, timeUnit);
            }

            // Clients derived through newBuilder share the original's connection pool and
            // dispatcher, so only the timeouts change.
            callFactory = new OkHttpClient(clientBuilder);
        }

        Request.Builder builder = new Request.Builder().url(httpRequest.url);

        if(unbound) {
            builder.tag(ContextKeys.class, ContextKeys.DEFAULT);
        }

        for(Object object: httpRequest.headers.entrySet()) {
            builder.header(((String) ((Map.Entry) object).getKey()), ((String) ((Map.Entry) object).getValue()));
        }

        String method = httpRequest.method;
        byte[] requestBody = httpRequest.body;
        RequestBody body = null;
        if(requestBody == null) {
            // OkHttp rejects a null body for these five methods, so an empty body is supplied; any
            // other method without a body keeps null.
            if("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method) || "PROPPATCH".equals(method) || "REPORT".equals(method)) {
                body = HttpExecutor.EMPTY_BODY;
            }
        }
        else {
            if("GET".equals(method) || "HEAD".equals(method)) {
                throw new IllegalArgumentException(MiscUtils.concatPair(method, " must not carry a body"));
            }
            body = TlsProtocolUiProvider.createRequestBodyWithDefaults(6, null, requestBody);
        }

        builder.method(method, body);
        Call call = callFactory.newCall(builder.build());
        return new CallResult(call, httpRequest.onCancel);
    }
}
