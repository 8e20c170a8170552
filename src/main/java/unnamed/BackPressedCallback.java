/*
 * Routes a back press in an H5 or instant game activity. Fragments registered with
 * FragmentBackManager get the first chance to consume it. If they do not, a task-root activity
 * runs its exit check, and any other activity passes the press on to the dispatcher's remaining
 * callbacks. Both branches follow the same steps and differ only in the activity class and the
 * accessor for the exit helper.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.ui.fragment.FragmentBackManager;
import com.taptap.instantgame.container.InstantGameActivity;

/**
 * One back-press callback for the game containers, chosen by kind (1 H5, 2 instant); the two
 * library kinds (androidx fragment and navigation callbacks) are the libraries' own
 * (DROPPED-CASES.md).
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    /**
     * Selects the branch and the cast applied to host: 1 expects an H5GameActivity and 2 an
     * InstantGameActivity. Any other value makes handleOnBackPressed do nothing.
     */
    public final int kind;
    public final Object host;

    public BackPressedCallback(AppCompatActivity activity, int kind) {
        // Starts enabled, so it intercepts presses as soon as it is added to a dispatcher.
        super(true);
        this.kind = kind;
        this.host = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 1: {
                FragmentBackManager manager = FragmentBackManager.INSTANCE;
                H5GameActivity activity = (H5GameActivity) this.host;
                if (!manager.handleBackPressed(activity)) {
                    // When no other activity in the task lies beneath this one, the press goes
                    // through the exit check instead of being handed on.
                    if (activity.isTaskRoot()) {
                        activity.getBeforeExitManager().checkToExitGame();
                    } else {
                        // Disable temporarily so the dispatcher falls through to the next callback
                        this.setEnabled(false);
                        try {
                            activity.getOnBackPressedDispatcher().onBackPressed();
                        } finally {
                            // Kept in finally so the callback is enabled again even if the nested
                            // dispatch throws; otherwise later presses would skip it.
                            this.setEnabled(true);
                        }
                    }
                }
                break;
            }
            case 2: {
                FragmentBackManager manager = FragmentBackManager.INSTANCE;
                InstantGameActivity activity = (InstantGameActivity) this.host;
                if (!manager.handleBackPressed(activity)) {
                    if (activity.isTaskRoot()) {
                        activity.beforeExitGuide.checkToExitGame();
                    } else {
                        this.setEnabled(false);
                        try {
                            activity.getOnBackPressedDispatcher().onBackPressed();
                        } finally {
                            this.setEnabled(true);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts disabled. Host must still match kind, because a mismatch only shows up as a
     * ClassCastException once the callback is enabled and a press arrives.
     */
    public BackPressedCallback(Object host, int kind) {
        super(false);
        this.kind = kind;
        this.host = host;
    }
}
