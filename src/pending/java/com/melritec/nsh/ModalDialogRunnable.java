/*
 * Wraps a ModalHost ending step as a Runnable with the stored dismiss task: kind 0 calls endAndRun
 * and any other kind calls endAndAnimateOut.
 */
package com.melritec.nsh;

public final class ModalDialogRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final ModalHost host;
    /**
     * Handed to the ModalHost call untouched; this class never runs it itself.
     */
    public final MultiRunnable dismissTask;

    public ModalDialogRunnable(ModalHost modalHost, MultiRunnable multiRunnable, int i) {
        this.kind = i;
        this.host = modalHost;
        this.dismissTask = multiRunnable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ModalHost.endAndRun(this.host, this.dismissTask);
                return;
            default:
                ModalHost.endAndAnimateOut(this.host, this.dismissTask);
                return;
        }
    }
}
