package unnamed;

import android.os.Handler;

/**
 * Both interfaces are served by the one handler. The runnable and the long argument pass through
 * unchanged.
 */
public final class HandlerExecutor implements com.tapsdk.tapad.internal.runtime.fallback.f, com.tapsdk.tapad.internal.runtime.fallback.h {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override 
    public com.tapsdk.tapad.internal.runtime.fallback.e a(Runnable runnable, long j) {
        return com.tapsdk.tapad.internal.runtime.fallback.b.a(handler, runnable, j);
    }

    @Override 
    public void a(Runnable runnable) {
        com.tapsdk.tapad.internal.runtime.fallback.b.a(handler, runnable);
    }
}
