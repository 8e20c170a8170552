package unnamed;

import android.view.View;

import com.taptap.h5game.container.H5GameActivity;

/** The H5 error page's retry button: loads the game again. */
public final class RetryClickListener implements View.OnClickListener {
    public final H5GameActivity activity;
    public final int kind;

    public RetryClickListener(H5GameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.refresh();
    }
}
