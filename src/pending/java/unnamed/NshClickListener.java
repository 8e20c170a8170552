/*
 * Click listener that forwards the clicked view and the stored NshView to one of two static
 * NshView handlers. Kind 0 goes to the tap handler; any other kind goes to the click handler.
 */
package unnamed;

import android.view.View;

import com.melritec.nsh.NshView;

public final class NshClickListener implements View.OnClickListener {
    public final int kind;
    public final NshView nshView;

    public NshClickListener(NshView nshView, int kind) {
        this.kind = kind;
        this.nshView = nshView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        NshView nshView = this.nshView;
        switch (i) {
            case 0:
                NshView.dismissDevErrorOnTap$lambda$1(view, nshView);
                return;
            default:
                NshView.dismissDevErrorOnClick$lambda$0(view, nshView);
                return;
        }
    }
}
