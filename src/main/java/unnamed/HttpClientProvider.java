/*
 * Builds one shared OkHttpClient at class load. Redirects and connection retries are turned off,
 * the default certificate pinner is set, and a RetryableStatusInterceptor is added as an
 * application interceptor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public abstract class HttpClientProvider {

    public static final OkHttpClient client;

    static {
        ByteArrayInputStream body = HttpExecutor.EMPTY_STREAM;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(false);
        builder.certificatePinner(CertificatePinner.DEFAULT);

        RetryableStatusInterceptor interceptor = new RetryableStatusInterceptor();
        builder.interceptors().add(interceptor);

        // Both timeouts are 20 seconds
        TimeUnit ms = TimeUnit.MILLISECONDS;
        builder.connectTimeout(20000L, ms);
        builder.readTimeout(20000L, ms);

        // The client is built once in the static block, so every caller shares its settings and
        // its connection pool.
        client = new OkHttpClient(builder);
    }
}
