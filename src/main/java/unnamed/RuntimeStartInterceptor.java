/*
 * OkHttp interceptor that times requests whose encoded path ends with /runtime/v2/start, logging a
 * begin marker and the elapsed milliseconds under the NshGame tag. All other requests pass through
 * untouched.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public final class RuntimeStartInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Interceptor.Chain realChain = chain;
        Request request = realChain.request();
        if (!request.url().encodedPath().endsWith("/runtime/v2/start")) {
            return realChain.proceed(request);
        }
        // elapsedRealtime is monotonic, so wall-clock changes don't skew the measured time.
        long startTime = SystemClock.elapsedRealtime();
        Log.d("NshGame", "runtime_start_begin");
        try {
            return chain.proceed(chain.request());
        } finally {
            long elapsedMs = SystemClock.elapsedRealtime() - startTime;
            Log.d("NshGame", "runtime_start_end:elapsed_ms=" + elapsedMs);
        }
    }
}
