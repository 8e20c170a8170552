/*
 * Runs record operations for host replies on one background thread and settles each reply at most
 * once, with either a payload or an error message. submit registers a task in the pending set
 * under the lock, or rejects it at once if the dispatcher is closed. finish removes the task and
 * uses its cancelled flag as the settled marker, so the first path to reach finish wins.
 * recordFileName turns a record key into a hex SHA-256 file name.
 */
package unnamed;

import android.content.Context;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.MainActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public final class HostReplyDispatcher {
    public boolean closed;
    public final Context context;
    /**
     * A single-thread executor runs the tasks one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new PresetNameThreadFactory(3));
    public final Object lock = new Object();
    public final LinkedHashSet pendingTasks = new LinkedHashSet();

    public HostReplyDispatcher(MainActivity activity) {
        this.context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
    }

    /**
     * Hex-encodes all 32 SHA-256 bytes as 64 lowercase characters and adds ".rec". %02x on a
     * negative Byte formats its unsigned value, so each byte gives exactly two characters.
     */
    public static String recordFileName(String recordKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(recordKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                Object[] formatArgs = new Object[1];
                formatArgs[0] = Byte.valueOf(b);
                Locale locale = Locale.ROOT;
                builder.append(String.format(locale, "%02x", formatArgs));
            }
            return builder.append(".rec").toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback used when SHA-256 is unavailable; the name is then built from the key's
            // string hash.
            return "record-" + Math.abs(recordKey.hashCode()) + ".rec";
        }
    }

    /**
     * The cancelled flag is checked and set under the lock, so only the first caller settles the
     * reply. The reply itself is called outside the lock.
     */
    public final void finish(HostReplyTask task, JSONObject payload, String error) {
        synchronized (this.lock) {
            this.pendingTasks.remove(task);
            if (task.cancelled) {
                return;
            }
            task.cancelled = true;
        }
        // A non-null error wins even when a payload is also passed.
        if (error != null) {
            task.reply.reject(error);
        } else {
            task.reply.resolve(payload);
        }
    }

    public void submit(NshHostReply reply, RecordOperation request) {
        HostReplyTask task = new HostReplyTask(this, reply, request);
        synchronized (this.lock) {
            // Checked under the same lock that finish uses, so a task is either added to the
            // pending set or marked settled, never both.
            if (this.closed) {
                task.cancelled = true;
            } else {
                this.pendingTasks.add(task);
            }
        }
        if (task.cancelled) {
            reply.reject("页面已关闭");
            return;
        }
        try {
            this.executor.execute(task);
        } catch (RejectedExecutionException e) {
            finish(task, null, "页面已关闭");
        }
    }
}
