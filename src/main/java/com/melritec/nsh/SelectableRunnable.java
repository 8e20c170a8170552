/*
 * Wraps two SelectableView actions as a Runnable so they can be posted or delayed: kind 0 calls
 * triggerSelectWordAtDown, and any other kind calls triggerRecollect.
 */
package com.melritec.nsh;

public final class SelectableRunnable implements Runnable {
    // Selects which call run() makes.
    public final int kind;
    public final SelectableView view;

    public SelectableRunnable(SelectableView selectableView, int i) {
        this.kind = i;
        this.view = selectableView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SelectableView.triggerSelectWordAtDown(this.view);
                return;
            default:
                SelectableView.triggerRecollect(this.view);
                return;
        }
    }
}
