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
        // Each branch only reads a static field, which can trigger that class's static
        // initialisation. Nothing else happens.
        switch (mode) {
            case 0: int initialProgress = MakerLoadingView.INITIAL_PROGRESS; break;
            default: int value = OverlayView.INITIAL_STATE; break;
        }
    }
}
