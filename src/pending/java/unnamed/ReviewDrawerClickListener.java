/*
 * One click listener type serving five controls of a ReviewDrawerDialog: kind picks which static
 * handler of the dialog receives the dialog and the clicked view.
 */
package unnamed;

import android.view.View;

import com.taptap.instantgame.capability.review.ui.ReviewDrawerDialog;

public final class ReviewDrawerClickListener implements View.OnClickListener {
    public final int kind;
    public final ReviewDrawerDialog dialog;

    public ReviewDrawerClickListener(ReviewDrawerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 map to close, playtime row, device row and submit; any other value,
        // including negatives, goes to the content-input handler.
        switch (kind) {
            case 0:
                ReviewDrawerDialog.onCloseClick(dialog, view);
                return;
            case 1:
                ReviewDrawerDialog.onPlaytimeRowClick(dialog, view);
                return;
            case 2:
                ReviewDrawerDialog.onDeviceRowClick(dialog, view);
                return;
            case 3:
                ReviewDrawerDialog.onSubmitClick(dialog, view);
                return;
            default:
                ReviewDrawerDialog.onContentInputClick(dialog, view);
                return;
        }
    }
}
