/*
 * One-shot gate: threads block until open is called, after which every wait returns at once
 * because nothing resets opened. All methods synchronize on the instance, and open wakes every
 * waiter with notifyAll.
 */
package unnamed;

import android.os.SystemClock;

public final class ConditionLatch {
    public boolean opened;

    public final TimeSource clock;

    public ConditionLatch() {
        this(TimeSource.SYSTEM);
    }

    public final synchronized void block() throws InterruptedException {
        // The loop rechecks the flag, since a wait can return without the latch being open.
        while (!this.opened) {
            this.clock.getClass();
            wait();
        }
    }

    public final synchronized void blockUninterruptibly() {
        // Interrupts are remembered and re-raised on the thread after the wait, so the caller
        // still sees them.
        boolean wasInterrupted = false;
        while (!this.opened) {
            try {
                this.clock.getClass();
                wait();
            } catch (InterruptedException e) {
                wasInterrupted = true;
            }
        }
        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized boolean blockWithTimeout(long timeoutMs) {
        // A non-positive timeout just reports the current state without waiting.
        if (timeoutMs <= 0) {
            return this.opened;
        }
        this.clock.getClass();
        long nowMs = SystemClock.elapsedRealtime();
        long endMs = nowMs + timeoutMs;
        // If adding the timeout overflows, the wait becomes unbounded.
        if (endMs < nowMs) {
            blockUninterruptibly();
        } else {
            boolean wasInterrupted = false;
            // Example: now 1000 with timeout 500 gives an end of 1500. Waking at 1200 without the
            // latch open waits the remaining 300.
            while (!this.opened && nowMs < endMs) {
                try {
                    this.clock.getClass();
                    wait(endMs - nowMs);
                } catch (InterruptedException e) {
                    wasInterrupted = true;
                }
                this.clock.getClass();
                nowMs = SystemClock.elapsedRealtime();
            }
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return this.opened;
    }

    /**
     * Returns true only for the call that actually opens the latch.
     */
    public final synchronized boolean open() {
        if (this.opened) {
            return false;
        }
        this.opened = true;
        notifyAll();
        return true;
    }

    public ConditionLatch(TimeSource clock) {
        this.clock = clock;
    }
}
