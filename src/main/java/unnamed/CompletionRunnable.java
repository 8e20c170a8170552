package unnamed;

import com.tapsdk.tapad.group.ads.RewardExitGuard;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An exit guard step on the main thread: kind 0 runs the action, kind 1 completes a queued event
 * (at most once, however often it is called), kind 2 runs the action once the guard's exit
 * decision allows it (RewardExitGuard.requestExit).
 */
public final class CompletionRunnable implements Runnable {
    public final RewardExitGuard guard;
    public final Runnable action;
    public final int kind;
    private final AtomicBoolean ran = new AtomicBoolean(false);

    public CompletionRunnable(RewardExitGuard guard, Runnable action, int kind) {
        this.guard = guard;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                if (ran.compareAndSet(false, true)) {
                    action.run();
                }
                return;
            case 2:
                guard.requestExit(action);
                return;
            default:
                action.run();
        }
    }
}
