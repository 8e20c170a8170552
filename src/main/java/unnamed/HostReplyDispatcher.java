package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.melritec.nsh.NshHostReply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the page's review drafts (lite.reviewRecord read/write/remove) one at a time on its own
 * thread, against the drafts store, and settles each reply once; the page's close rejects what is
 * still waiting.
 */
public final class HostReplyDispatcher {
    public static final String STORE = "lite.review.records";

    public final Object lock = new Object();
    public final List<PendingRecord> pending = new ArrayList<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "lite-review-records");
        thread.setDaemon(true);
        return thread;
    });
    public final SharedPreferences records;
    public boolean closed;

    public HostReplyDispatcher(Context context) {
        this.records = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public final void submit(NshHostReply reply, Callable<Object> task) {
        PendingRecord request = new PendingRecord(reply);
        synchronized (lock) {
            if (closed) {
                reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
                return;
            }
            pending.add(request);
        }
        try {
            executor.execute(() -> run(request, task));
        } catch (RejectedExecutionException e) {
            synchronized (lock) {
                pending.remove(request);
            }
            reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
        }
    }

    private void run(PendingRecord request, Callable<Object> task) {
        Object result;
        String failure = null;
        try {
            result = task.call();
        } catch (Exception e) {
            result = null;
            failure = "\u8bb0\u5f55\u4fdd\u5b58\u5931\u8d25";
        }
        synchronized (lock) {
            // A request the close already rejected is not settled again.
            if (request.cancelled || !pending.remove(request)) {
                return;
            }
        }
        if (failure != null) {
            request.reply.reject(failure);
        } else {
            request.reply.resolve(result);
        }
    }
}
