/*
 * Runnable that picks one of two Fragment calls from its kind each time it runs.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Runs a deferred fragment transition step.
 */
public final class FragmentTransitionTask implements Runnable {
    public final int kind;
    public final Fragment fragment;

    public FragmentTransitionTask(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Kind 0 starts the postponed enter transition; any other kind, not only 1, calls the
        // start-transition listener with false.
        switch (this.kind) {
            case 0:
                this.fragment.startPostponedEnterTransition();
                return;
            default:
                this.fragment.callStartTransitionListener(false);
                return;
        }
    }
}
