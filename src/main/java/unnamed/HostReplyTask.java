/*
 * Runnable that performs one record operation for a HostReplyDispatcher and hands the outcome back
 * to it. It checks cancellation and the dispatcher's closed flag under the dispatcher's lock, runs
 * the operation outside that lock, and then reports the result or a failure message through
 * owner.finish.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;

import java.io.IOException;

import org.json.JSONObject;

public final class HostReplyTask implements Runnable {
    /**
     * Read only inside run under owner.lock; setting it stops the task only if it is set before
     * run takes that lock.
     */
    public boolean cancelled;
    public final HostReplyDispatcher owner;
    public final NshHostReply reply;
    public final RecordOperation task;

    public HostReplyTask(HostReplyDispatcher owner, NshHostReply reply, RecordOperation task) {
        this.owner = owner;
        this.reply = reply;
        this.task = task;
    }

    @Override
    public final void run() {
        String err;
        JSONObject result;
        // The lock is held only for the check, so a task cancelled or closed in time never runs
        // the operation and never calls finish.
        synchronized (this.owner.lock) {
            if (this.cancelled || this.owner.closed) {
                return;
            }
            result = null;
            err = "\u8bb0\u5f55\u8bfb\u5199\u5931\u8d25";
        }
        // The operation runs without the lock, so a slow read or write does not block other users
        // of owner.lock.
        try {
            result = this.task.run();
            err = null;
        } catch (IOException | RuntimeException unused) {
            // the failure message set above is reported
        }
        // Reached on both paths: on success err is null with the returned object, and on an
        // IOException or RuntimeException result is null and err holds the failure message.
        this.owner.finish(this, result, err);
    }
}
