/*
 * Lets a Box press action be posted as a Runnable: kind 0 runs the long-press handler, and every
 * other kind runs the press-in handler.
 */
package com.melritec.nsh;

public final class BoxRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Box box;

    public BoxRunnable(Box box, int i) {
        this.kind = i;
        this.box = box;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Box.runLongPress(this.box);
                return;
            default:
                Box.runPressIn(this.box);
                return;
        }
    }
}
