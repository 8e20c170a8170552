/*
 * Lets Pressable handlers be posted as a Runnable: kind 0 runs press-in and any other kind runs
 * long-press, the reverse of BoxRunnable's numbering.
 */
package com.melritec.nsh;

public final class PressableRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final Pressable pressable;

    public PressableRunnable(Pressable pressable, int i) {
        this.kind = i;
        this.pressable = pressable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Pressable.runPressIn(this.pressable);
                return;
            default:
                Pressable.runLongPress(this.pressable);
                return;
        }
    }
}
