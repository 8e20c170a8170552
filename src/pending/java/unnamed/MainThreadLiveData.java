/*
 * postValue stores a value under a lock and, when needed, posts the runnable j to a handler on the
 * main looper, which the shared executor creates on first use.
 */
package unnamed;

import android.os.Looper;

public class MainThreadLiveData extends androidx.lifecycle.b {
    public MainThreadLiveData() {
    }

    public MainThreadLiveData(Object value) {
        super(value);
    }

    @Override
    public void j(Object value) {
        androidx.lifecycle.b.a("setValue");
        ++this.g;
        this.e = value;
        this.c(null);
    }

    public final void postValue(Object value) {
        boolean postTask;
        synchronized(this.a) {
            // A runnable is posted only when f equalled k before this store; otherwise the newer
            // value just replaces f and nothing is posted.
            if (this.f == androidx.lifecycle.b.k) {
                postTask = true;
            } else {
                postTask = false;
            }

            this.f = value;
        }

        if (!postTask) {
            return;
        }

        Runnable postRunnable = this.j;
        MainThreadExecutor executor = SharedStore.getInstance().store;
        if (executor.mainHandler == null) {
            Object lock = executor.lock;
            synchronized(lock) {
                // Checked again under the lock so that two racing callers cannot each create a
                // handler.
                if (executor.mainHandler == null) {
                    executor.mainHandler = MainThreadExecutor.createAsyncHandler(Looper.getMainLooper());
                }
            }
        }

        executor.mainHandler.post(postRunnable);
    }
}
