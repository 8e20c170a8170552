/*
 * OkHttp interceptor that reissues a request until it gets a 2xx response or runs out of attempts,
 * pausing between tries. Delays come from a per-instance table with built-in defaults. After the
 * last try it throws the latest IOException, or a status error when no attempt threw.
 */
package com.u3d.webglhost.script;

import com.u3d.webglhost.log.ULog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private int maxAttempts;
    private int[] retryDelaysMs;

    /**
     * A null or empty delay array keeps the defaults of 1000, 1500 and 2500 ms. maxAttempts is
     * taken as given.
     */
    public RetryInterceptor(int maxAttempts, int[] retryDelaysMs) {
        this.retryDelaysMs = new int[]{1000, 1500, 2500};

        this.maxAttempts = maxAttempts;
        if (retryDelaysMs != null && retryDelaysMs.length > 0) {
            this.retryDelaysMs = retryDelaysMs;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        IOException caughtException = null;
        Response httpResponse = null;

        // Unsuccessful responses are closed before the next try so their connections are released.
        for (int i = 0; i < maxAttempts; i++) {
            try {
                httpResponse = chain.proceed(request);
                if (httpResponse.isSuccessful()) {
                    return httpResponse;
                }
                httpResponse.close();
            } catch (IOException e) {
                caughtException = e;
            }

            // There is no sleep after the final attempt. Delays past the table reuse its last
            // value: with the defaults and 5 attempts the waits are 1000, 1500, 2500 and 2500 ms.
            if (i < maxAttempts - 1) {
                try {
                    int delay = i >= this.retryDelaysMs.length ?
                        this.retryDelaysMs[this.retryDelaysMs.length - 1] : this.retryDelaysMs[i];
                    TimeUnit.MILLISECONDS.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    ULog.e("WEBGLHOST", "Network request was interrupted during delay");
                    // Interruption ends retrying with an InterruptedIOException, an IOException
                    // that OkHttp callers already handle, with the original exception as cause.
                    InterruptedIOException interrupted = new InterruptedIOException("Network request was interrupted during delay");
                    interrupted.initCause(e);
                    throw interrupted;
                }
            }
        }

        // caughtException keeps the latest thrown IOException even if later attempts returned
        // error responses, so that exception is thrown instead of a status message.
        if (caughtException == null) {
            throw new IOException("Unexpected code " + httpResponse.code() + " from " + request.url());
        }
        throw caughtException;
    }
}
