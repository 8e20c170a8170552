/*
 * Tracks one numbered host request so that its reply is completed at most once, whether by the
 * worker, by a failure or by cancellation. The flags are guarded by this object's monitor.
 * resolve, reject and rejectCancelled flip settled under the lock and call the reply outside it,
 * so only the first finisher reaches the reply. Work is scheduled through execute on the owner's
 * mainExecutor and should call tryAcquire first. cancel stops the gate and the task, rejects only
 * if no worker has acquired the request, and unregisters it from the owner.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public final class PendingRequest {
    /**
     * Set by tryAcquire; once true, cancel no longer rejects the reply and leaves settling to the
     * worker.
     */
    public boolean acquired;
    public boolean cancelled;
    public final CallerInfo gate;
    public final NativeBridge owner;
    public final NshHostReply reply;
    public final int seq;
    public boolean settled;
    public FutureTask task;

    public PendingRequest(NativeBridge owner, int seq, NshHostReply reply) {
        this.owner = owner;
        this.gate = new CallerInfo();
        this.seq = seq;
        this.reply = reply;
    }

    /**
     * A cancelled request schedules nothing. The task is stored under the same lock cancel reads
     * it under, so cancel sees either no task or this one.
     */
    public final synchronized void execute(Runnable runnable) {
        if (this.cancelled) {
            return;
        }
        FutureTask futureTask = new FutureTask(runnable, null);
        this.owner.mainExecutor.execute(futureTask);
        this.task = futureTask;
    }

    /**
     * After cancel this returns false, and it rejects with the cancellation message unless the
     * reply was already settled.
     */
    public final synchronized boolean tryAcquire() {
        if (this.cancelled) {
            if (!this.settled) {
                this.settled = true;
                this.reply.reject("请求已取消");
            }
            return false;
        }
        this.acquired = true;
        return true;
    }

    public final synchronized boolean isCancelled() {
        return this.cancelled;
    }

    public final void reject(String reason) {
        boolean alreadySettled;
        synchronized (this) {
            alreadySettled = this.settled;
            this.settled = true;
        }
        if (alreadySettled) {
            return;
        }
        this.reply.reject(reason);
    }

    public final void rejectCancelled() {
        boolean alreadySettled;
        synchronized (this) {
            alreadySettled = this.settled;
            this.settled = true;
        }
        if (alreadySettled) {
            return;
        }
        this.reply.reject("请求已取消");
    }

    public final void resolve(JSONObject jSONObject) {
        boolean alreadySettled;
        synchronized (this) {
            alreadySettled = this.settled;
            this.settled = true;
        }
        if (alreadySettled) {
            return;
        }
        this.reply.resolve(jSONObject);
    }

    public final void cancel() {
        this.gate.cancel();
        FutureTask futureTask = null;
        synchronized (this) {
            this.cancelled = true;
            futureTask = this.task;
            if (!this.acquired && !this.settled) {
                this.settled = true;
                this.reply.reject("请求已取消");
            }
        }
        if (futureTask != null) {
            // cancel(true) interrupts the task's thread if the task is already running.
            futureTask.cancel(true);
            this.owner.mainExecutor.remove(futureTask);
        }
        this.owner.removePendingRequest(this);
    }
}
