package unnamed;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added by DelegatingHolder(long) to the resource-download client. Its uses show no more than
 * being an application interceptor (the timeouts are set on the client builder), so it passes the
 * request through.
 */
public final class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
