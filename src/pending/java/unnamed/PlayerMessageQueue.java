/*
 * Ties a sender, a target and a looper into one message object that is handed to the sender's
 * Session when released. release may run only once. It posts message 14 with this object to the
 * session handler while the session is unreleased and its playback thread is alive. Otherwise it
 * logs a warning and wakes every thread waiting on this object.
 */
package unnamed;

import android.os.Looper;

public final class PlayerMessageQueue {

	public final MessageSender sourceHandle;
	public final MessageTarget targetHandle;
	public final Looper looper;
	public int startIndex;

	public Object pendingPayload;

	public boolean released;

	public PlayerMessageQueue(MessageSender sourceHandle, MessageTarget targetHandle, Timeline timeline, int i, Looper looper2) {
		this.sourceHandle = sourceHandle;
		this.targetHandle = targetHandle;
		this.looper = looper2;
	}

	public final void notifyWaiters(boolean z) {
		synchronized (this) {
			notifyAll();
		}
	}

	public final void release() {
		Checks.checkState(!this.released);
		this.released = true;
		Session sessionVar = (Session) this.sourceHandle;
		// If the session is released or its playback thread has died, waiters are woken here
		// rather than left blocked.
		if (!sessionVar.released && sessionVar.playbackLooper.getThread().isAlive()) {
			sessionVar.handler.obtainMessage(14, this).sendToTarget();
		} else {
			CommonUtils2.logWarn("ExoPlayerImplInternal", "Ignoring messages sent after release.");
			notifyWaiters(false);
		}
	}
}
