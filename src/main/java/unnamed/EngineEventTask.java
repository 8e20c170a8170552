/*
 * Runnable that forwards one stored event type and time to the launcher's bootstrap delegate,
 * reading that delegate while holding the launcher's bootstrap lock.
 */
package unnamed;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class EngineEventTask implements Runnable {
    public final long eventTime;
    public final int eventType;

    public EngineEventTask(int eventType, long eventTime) {
        this.eventType = eventType;
        this.eventTime = eventTime;
    }

    @Override
    public final void run() {
        // The null check and the call both happen under the shared lock; when no delegate is set,
        // the event is dropped.
        synchronized (EmbedDradaBexGameLauncher.bootstrapLock) {
            DradaBexDelegateDispatcher bootstrapDelegate = EmbedDradaBexGameLauncher.bootstrapDelegate;
            if (bootstrapDelegate != null) {
                bootstrapDelegate.onExitResult(this.eventType, this.eventTime);
            }
        }
    }
}
