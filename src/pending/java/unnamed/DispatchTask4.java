package unnamed;

import android.view.MenuItem;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;

/**
 * The constructor picks the mode: 0 handles a menu item, 1 drains a reference queue, and 2 runs a
 * blocking coroutine. The shared fields hold different types in each mode.
 */
public final class DispatchTask4 implements Runnable {
    public final int mode;
    public final Object payload;
    public final Object queue;

    public Object source;
    public final Object map;

    public DispatchTask4(CoroutineContext context, kw continuation, DatabaseBase database, MiniAppTaskCoroutine coroutine) {
        this.mode = 2;
        this.source = context;
        this.payload = continuation;
        this.queue = database;
        this.map = coroutine;
    }

    public DispatchTask4(hk2 owner, nx holder, MenuItem item, kc2 listenerHandle) {
        mode = 0;
        this.map = owner;
        this.source = holder;
        this.payload = item;
        this.queue = listenerHandle;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                nx parentHolder = (nx) source;
                // Flag A is true only for the duration of c(false).
                if (parentHolder != null) {
                    ((ox) ((hk2) map).b).A = true;
                    parentHolder.b.c(false);
                    ((ox) ((hk2) map).b).A = false;
                }
                // The submenu action runs only for an enabled item that has a submenu.
                if (((MenuItem) payload).isEnabled() && ((MenuItem) payload).hasSubMenu()) {
                    ((kc2) queue).q((MenuItem) payload, null, 4);
                }
                return;
            }
            case 1: {
                // Blocks on the queue. For each reference it runs the registered cleanup, if any,
                // and always drops that reference's map entry.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Reference<?> ref = ((java.lang.ref.ReferenceQueue<?>) queue).remove();
                        Function0 clearMethod = (Function0) ((LinkedHashMap) map).get(ref);
                        if (clearMethod != null) {
                            clearMethod.invoke();
                        }
                        ((LinkedHashMap) map).remove(ref);
                    } catch (InterruptedException e) {
                        // Restore the interrupted status and exit the loop
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        // A failing cleanup action must not stop the loop
                    }
                }
                return;
            }
            default: {
                kw continuation = (kw) this.payload;
                // Any Throwable is handed to the continuation instead of reaching the running
                // thread.
                try {
                    MediaUtils.runBlockingEventLoop(((CoroutineContext) this.source).F(ContextKeys.key), new LaunchTaskCoroutine((DatabaseBase) this.queue, continuation, (MiniAppTaskCoroutine) this.map, null, 12));
                } catch (Throwable e) {
                    continuation.n(e);
                }
            }
        }
    }

    public DispatchTask4() {
        this.mode = 1;
        this.payload = new ReentrantLock();
        this.queue = new ReferenceQueue();
        this.map = new LinkedHashMap();
    }
}
