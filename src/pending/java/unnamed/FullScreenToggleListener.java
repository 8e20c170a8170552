/*
 * On each k(boolean) call, stores the flag in the activity's K field. Unless the activity is
 * finishing, it then switches view A between its saved layout and a full-size layout, passing 8 or
 * 0 for w and z to com.byazt.mb.m.k.
 */
package unnamed;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity;

public final class FullScreenToggleListener implements com.byazt.cu.m.l {
    public final TTVideoWebPageActivity activity;

    public FullScreenToggleListener(TTVideoWebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void k(boolean isFullScreen) {
        TTVideoWebPageActivity activity = this.activity;
        activity.K = isFullScreen;
        if (activity.isFinishing()) {
            return;
        }
        if (isFullScreen) {
            com.byazt.mb.m.k(activity.w, 8);
            com.byazt.mb.m.k(activity.z, 8);
            ViewGroup.MarginLayoutParams adWebParent = ((ViewGroup.MarginLayoutParams) activity.A.getLayoutParams());
            // The current margins and size are saved into D, C, E and F before being overwritten,
            // because the false branch restores them from there.
            activity.D = adWebParent.leftMargin;
            activity.C = adWebParent.topMargin;
            activity.E = adWebParent.width;
            activity.F = adWebParent.height;
            // -1 is MATCH_PARENT, and with zero margins A fills its parent.
            adWebParent.width = -1;
            adWebParent.height = -1;
            adWebParent.topMargin = 0;
            adWebParent.leftMargin = 0;
            activity.A.setLayoutParams(adWebParent);
            return;
        }
        com.byazt.mb.m.k(activity.w, 0);
        com.byazt.mb.m.k(activity.z, 0);
        ViewGroup.MarginLayoutParams adWebParent = ((ViewGroup.MarginLayoutParams) activity.A.getLayoutParams());
        // Restores the values saved by the last true call, so a false call must follow a true one
        // to bring back the real layout.
        adWebParent.width = activity.E;
        adWebParent.height = activity.F;
        adWebParent.leftMargin = activity.D;
        adWebParent.topMargin = activity.C;
        activity.A.setLayoutParams(adWebParent);
    }
}
