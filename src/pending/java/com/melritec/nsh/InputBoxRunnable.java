/*
 * Lets four InputBox actions be posted as a Runnable: kind 0 calls applyPendingOf, kind 1 focuses
 * the box, kind 2 calls reportScrollOf, and any other kind calls reportScrollNow.
 */
package com.melritec.nsh;

public final class InputBoxRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final InputBox box;

    public InputBoxRunnable(InputBox inputBox, int i) {
        this.kind = i;
        this.box = inputBox;
    }

    @Override
    public final void run() {
        int i = this.kind;
        InputBox inputBox = this.box;
        switch (i) {
            case 0:
                InputBox.applyPendingOf(inputBox);
                return;
            case 1:
                inputBox.focus();
                return;
            case 2:
                InputBox.reportScrollOf(inputBox);
                return;
            // Every kind above 2, not only 3, reaches reportScrollNow.
            default:
                InputBox.reportScrollNow(inputBox);
                return;
        }
    }
}
