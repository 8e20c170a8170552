/*
 * Handles a dialog button by passing value to one of two static calls, chosen by mode: 0 picks the
 * first, any other value the second. The activity is finished either way.
 */
package unnamed;

import android.content.DialogInterface;

import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TTDelegateActivity activity;
    public final String value;

    public DialogClickListener(TTDelegateActivity tTDelegateActivity, String str, int i) {
        this.mode = i;
        this.activity = tTDelegateActivity;
        this.value = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                com.byazt.mb.k.l(this.value);
                // The button index is not used; only mode decides which call runs before
                // finishing.
                this.activity.finish();
                return;
            default:
                com.byazt.mb.k.m(this.value);
                this.activity.finish();
                return;
        }
    }
}
