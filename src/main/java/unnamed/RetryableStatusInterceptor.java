/*
 * An OkHttp interceptor that, for requests tagged with ContextKeys only, rewrites 408, 421, and
 * 503 with "Retry-After: 0" to status 599. The original status is kept in a header.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryableStatusInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Untagged requests pass through with their response untouched.
        ContextKeys byKey = request.tag(ContextKeys.class);
        if (byKey != null) {
            int code = response.code();
            // A 503 without Retry-After gets the default null and is not rewritten, and neither is
            // "Retry-After: 5". Only the exact string "0" matches.
            if (code == 408 || code == 421 || (code == 503 && "0".equals(response.header("Retry-After", null)))) {
                Response.Builder builder = response.newBuilder();
                builder.code(599);
                // header() replaces any value there was, so the header has exactly one.
                builder.header("X-Lite-Internal-Original-Status", Integer.toString(code));
                return builder.build();
            }
        }
        return response;
    }
}
