package unnamed;

import okhttp3.OkHttpClient;

/**
 * The app's base OkHttp client (LazyValueFactory kind 15: 60 s timeouts, retries and redirects on,
 * then TapHttp's configClient), built once on first use; clients with their own settings derive
 * from it through newBuilder() and share its pool and dispatcher.
 */
public final class HttpClients {
    public static final OkHttpClient shared = (OkHttpClient) new LazyValueFactory(15).invoke();

    private HttpClients() {
    }
}
