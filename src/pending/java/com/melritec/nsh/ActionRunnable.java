/*
 * Carries one target and an integer kind; run() casts the target to the type that kind expects and
 * passes it to that type's static handler.
 */
package com.melritec.nsh;

// Posted work for several view classes, picked by kind.

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(final Object target, final int kind){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 0 to 6 map to one handler each, and any other value goes to
        // handlePreCacheCompleted; a target of the wrong type for its kind throws
        // ClassCastException.
        switch(kind) {
            case 0:
                InputBox.Textual.relayLaidOutSize((InputBox.Textual) target);
                break;
            case 1:
                ((NavTransition) target).finish();
                break;
            case 2:
                ModalHost.Container.nudgeAncestors((ModalHost.Container) target);
                break;
            case 3:
                Mounter.revealFocusedNow((Mounter) target);
                break;
            case 4:
                ScrollBox.runPosted((ScrollBox) target);
                break;
            case 5:
                VideoBox.PlayerListener.relayPlayerError((VideoBox.PlayerListener) target);
                break;
            case 6:
                VideoMedia.Budget.stopBudget((VideoMedia.Budget) target);
                break;
            default:
                VideoMedia.Listener.handlePreCacheCompleted((VideoMedia.Listener) target);
                break;
        }
    }
}
