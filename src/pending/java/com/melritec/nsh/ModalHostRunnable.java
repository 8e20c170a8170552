/*
 * Wraps three ModalHost steps that each take a Runnable: kind 0 calls clearEndingAndRun, kind 1
 * clearEndingAndRunNow, and any other kind postWithAlpha, all with the stored action.
 */
package com.melritec.nsh;

public final class ModalHostRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final ModalHost host;
    /**
     * Passed through to ModalHost, which decides whether and when it runs.
     */
    public final Runnable action;

    public ModalHostRunnable(ModalHost modalHost, Runnable runnable, int i) {
        this.kind = i;
        this.host = modalHost;
        this.action = runnable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ModalHost.clearEndingAndRun(this.host, this.action);
                return;
            case 1:
                ModalHost.clearEndingAndRunNow(this.host, this.action);
                return;
            default:
                ModalHost.postWithAlpha(this.host, this.action);
                return;
        }
    }
}
