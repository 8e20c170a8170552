/*
 * Runnable that does one step on a HidOperationOwner, chosen by type. Types 0 and 1 both advance
 * to the next operation, and type 2 runs the current operation while holding the operation queue's
 * lock. Any other type starts service discovery on the owner's scheduler.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedList;

public final class HidOperationRunnable implements Runnable {
    public final HidOperationOwner owner;
    public final int type;

    public HidOperationRunnable(HidOperationOwner hidOperationOwner, int i) {
        this.type = i;
        this.owner = hidOperationOwner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.owner.processNextOperation();
                return;
            case 1:
                this.owner.processNextOperation();
                return;
            case 2:
                HidOperationOwner hidOperationOwner = this.owner;
                LinkedList operationQueue = hidOperationOwner.operationQueue;
                // Holding the queue's monitor keeps currentOperation from being swapped, by code
                // that locks the same queue, while it executes.
                synchronized (operationQueue) {
                    HidOperation hidOperation = hidOperationOwner.currentOperation;
                    if (hidOperation == null) {
                        // A missing current operation is only logged, so this runnable ends
                        // quietly instead of throwing.
                        Log.e("hidapi", "Current operation null in executor?");
                    } else {
                        hidOperation.execute();
                    }
                }
                return;
            default:
                this.owner.scheduler.discoverServices();
                return;
        }
    }
}
