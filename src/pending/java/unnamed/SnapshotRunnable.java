/*
 * Runnable that completes a ManualFuture by mode: 1 fails it with a renderer-not-ready exception,
 * and any mode other than 0 and 1 completes it with null.
 */
package unnamed;

public final class SnapshotRunnable implements Runnable {
    public final int mode;

    public final ManualFuture callback;

    public SnapshotRunnable(ManualFuture future, int mode) {
        this.mode = mode;
        this.callback = future;
    }
    
    public SnapshotRunnable(SnapshotRequester requester, ManualFuture future) {
        this.mode = 0;
        this.callback = future;
    }

	@Override
	public void run() {
		switch (mode) {
			case 0:
				// Always fails with a NullPointerException.
				throw null;
			case 1:
				this.callback.setException(new Exception("Failed to snapshot: OpenGLRenderer not ready."));
				return;
			// Reached for modes 2 and above as well as for negative values.
			default:
				this.callback.set(null);
				return;
		}
	}
}
