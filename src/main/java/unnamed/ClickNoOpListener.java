package unnamed;

import android.view.View;

// Click listener whose onClick does nothing
public final class ClickNoOpListener implements View.OnClickListener {
    public final int mode;

    public ClickNoOpListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Only consumes the click, so touches do not reach the views behind.
        switch (mode) {
            case 0: break;
            default: break;
        }
    }
}
