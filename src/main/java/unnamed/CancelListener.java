/*
 * Dialog cancel listener that dispatches on a kind fixed at construction: kind 0 finishes a
 * verification session with a null argument, and kind 1 dismisses a web page dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.taptap.lite.host.VerificationSession;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    /**
     * Despite the parameter name, target may be a verification session or a web page dialog; its
     * type must match kind.
     */
    public CancelListener(Object reviewPromptDialog, int kind) {
        this.kind = kind;
        this.target = reviewPromptDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((VerificationSession) target).finish(null);
                break;
            case 1:
                ((WebPageDialog) target).dismiss();
                break;
            default:
                // Kind 2 and the ad plugin's kind have no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("CancelListener kind " + this.kind);
        }
    }
}
