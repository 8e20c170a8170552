/*
 * Dialog action handler for TTDelegateActivity. Two of its callbacks report the tag and finish the
 * activity. The third acts on activity.f, either finishing the activity or showing the stored
 * dialog and dismissing activity.f.
 */
package unnamed;

import android.app.Dialog;

import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

public final class DialogActionHandler implements com.byazt.dn.n.k {

    public final TTDelegateActivity activity;

    public final String tag;

    public final Dialog dialog;

    public final boolean finishOnClose;

    public DialogActionHandler(TTDelegateActivity activity, String tag, boolean finishOnClose, Dialog dialog) {
        this.activity = activity;
        this.tag = tag;
        this.finishOnClose = finishOnClose;
        this.dialog = dialog;
    }

    @Override
    public final void k(Dialog dialog) {
        com.byazt.mb.k.l(tag);
        activity.finish();
    }

    @Override
    public final void l(Dialog dialog) {
        com.byazt.mb.k.r(tag);
        activity.finish();
    }

    @Override
    public final void m(Dialog dialog) {
        TTDelegateActivity activity = this.activity;
        // Does nothing when activity.f is null, even if finishOnClose is set.
        if (activity.f == null) {
            return;
        }
        if (finishOnClose) {
            com.byazt.mb.k.r(tag);
            activity.finish();
            return;
        }
        Dialog next = this.dialog;
        if (next != null) {
            // The stored dialog is shown before activity.f is dismissed. With no stored dialog,
            // only the dismiss happens.
            next.show();
        }
        activity.f.dismiss();
    }
}
