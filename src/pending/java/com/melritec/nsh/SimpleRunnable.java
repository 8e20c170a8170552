/*
 * Holds only a kind and runs one of two no-argument static calls: kind 0 runs ModalHost.empty, and
 * any other kind runs VideoMedia.drainIdle.
 */
package com.melritec.nsh;

public final class SimpleRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;

    public SimpleRunnable(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ModalHost.empty();
                return;
            default:
                VideoMedia.drainIdle();
                return;
        }
    }
}
