package unnamed;

import android.view.View;

import com.taptap.scegame.container.SCEDradaBexActivity;

/** The error view's retry button: the game is loaded again, as the host's refresh does. */
public final class ActivityRetryAction implements View.OnClickListener {
    public final SCEDradaBexActivity activity;
    public final int kind;

    public ActivityRetryAction(SCEDradaBexActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.refresh();
    }
}
