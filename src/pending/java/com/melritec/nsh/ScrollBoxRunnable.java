/*
 * Lets two ScrollBox steps be posted or delayed as a Runnable: kind 0 calls applyPendingScroll and
 * any other kind settleScroll, each on the stored box.
 */
package com.melritec.nsh;

public final class ScrollBoxRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final ScrollBox box;

    public ScrollBoxRunnable(ScrollBox scrollBox, int i) {
        this.kind = i;
        this.box = scrollBox;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ScrollBox.applyPendingScroll(this.box);
                return;
            default:
                ScrollBox.settleScroll(this.box);
                return;
        }
    }
}
