package unnamed;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    public RunnableClickListener(int mode, Runnable action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 runs the action directly.
        switch (this.mode) {
            case 0:
                action.run();
                break;
            default:
                // The ad plugin's mode has no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("RunnableClickListener mode " + this.mode);
        }
    }
}
