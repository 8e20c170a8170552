/*
 * Lets three ModalHost steps that need only the host be posted as a Runnable: kind 0 calls
 * hideContainer, kind 1 animateShow, and any other kind finishShaderIn. SwitchRunnable kind 0
 * receives one of these as its third value.
 */
package com.melritec.nsh;

public final class ModalHostTask implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final ModalHost host;

    public ModalHostTask(ModalHost modalHost, int i) {
        this.kind = i;
        this.host = modalHost;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ModalHost.hideContainer(this.host);
                return;
            case 1:
                ModalHost.animateShow(this.host);
                return;
            default:
                ModalHost.finishShaderIn(this.host);
                return;
        }
    }
}
