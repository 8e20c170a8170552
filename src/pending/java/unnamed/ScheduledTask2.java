/*
 * Runnable that acts on its owner according to kind. Kind 0 calls start and kind 1 calls complete.
 * Any other value stops the runner if one is set and, when nothing is pending, cancels and clears
 * the owner's future.
 */
package unnamed;

public final class ScheduledTask2 implements Runnable {
    public final int kind;
    public final TaskOwner owner;

    public ScheduledTask2(TaskOwner owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.start();
                return;
            case 1:
                owner.complete();
                return;
            default:
                // The runner is stopped before the future is handled.
                if (owner.runner != null) {
                    owner.runner.stop();
                }
                // Without a pending result, the completer is cancelled and cleared.
                if (owner.pending == null) {
                    ManualFuture future = owner.future;
                    // wasSet is set even when there is no completer or the cancel fails.
                    future.wasSet = true;
                    FutureSink completer = future.completer;
                    // The three fields are cleared only when cancel(true) reports success;
                    // otherwise they keep their values.
                    if (completer != null && completer.future.cancel(true)) {
                        future.tag = null;
                        future.completer = null;
                        future.delegate = null;
                    }
                }
                return;
        }
    }
}
