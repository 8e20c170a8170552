/*
 * Runs one call on a worker thread and delivers its result to a callback exactly once, either as a
 * response or as a failure. The thread is renamed while it runs and its old name is restored in
 * the outer finally.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallTask implements Runnable {
    public final sz2 call;
    public final zq responseCallback;
    public volatile AtomicInteger executeCount;

    public CallTask(sz2 call, zq responseCallback) {
        this.call = call;
        this.responseCallback = responseCallback;
        this.executeCount = new AtomicInteger(0);
    }

    @Override
    public final void run() {
        sz2 call = this.call;
        String concat = "OkHttp " + call.b.a.g();
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        currentThread.setName(concat);
        try {
            call.f.enter();
            // Set once the response has been handed to the callback.
            boolean signalledCallback = false;
            try {
                p43 response = call.h();
                signalledCallback = true;
                this.responseCallback.onResponse(call, response);
            } catch (IOException e) {
                // An IOException raised by onResponse itself is only logged, so the callback never
                // gets onFailure after a response.
                if (signalledCallback) {
                    br2.a.k(4, "Callback failure for " + sz2.a(call), e);
                } else {
                    this.responseCallback.onFailure(call, e);
                }
            } catch (Throwable th) {
                call.d();
                if (!signalledCallback) {
                    IOException iOException = new IOException("canceled due to " + th);
                    iOException.initCause(th);
                    this.responseCallback.onFailure(call, iOException);
                }
                if (!(th instanceof InterruptedException)) {
                    throw th;
                }
                Thread.currentThread().interrupt();
            } finally {
                // Runs on success and failure alike, so this task is always passed back through
                // cg0.d.
                cg0 dispatcher = call.a.a;
                cg0.d(dispatcher, null, null, this, 3);
            }
        } finally {
            currentThread.setName(name);
        }
    }
}
