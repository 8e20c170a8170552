package unnamed;

import android.content.DialogInterface;

/** A cancelled web page dialog (back key, a tap outside the sheet) is dismissed like a close. */
public final class WebPageCancelListener implements DialogInterface.OnCancelListener {
    public final WebPageDialog dialog;
    public final int kind;

    public WebPageCancelListener(WebPageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
