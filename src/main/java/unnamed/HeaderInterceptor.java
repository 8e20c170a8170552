package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds one header to each request of the mini-game net kit's clients (ConfigAction kinds 2 and
 * 3). A header whose name or value is missing is left off: OkHttp takes no null.
 */
public final class HeaderInterceptor implements Interceptor {
    public final String name;
    public final String value;

    public HeaderInterceptor(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (name == null || name.isEmpty() || value == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header(name, value).build());
    }
}
