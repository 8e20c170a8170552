/*
 * Forwards the scroll view's boolean callback to the object in the activity's h field, but only
 * when that field is a com.byazt.jwd.r. If shown is true and o() returns false, it calls
 * wv(false); in every other case it calls the no-argument wv(). Anything thrown is caught and
 * logged instead of reaching the scroll view.
 */
package unnamed;

import com.byazt.fc.TTScrollView;
import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoScrollWebPageActivity;
import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity;

public final class ScrollStateListener implements TTScrollView.k {
    public final TTVideoScrollWebPageActivity activity;

    public ScrollStateListener(TTVideoScrollWebPageActivity tTVideoScrollWebPageActivity) {
        this.activity = tTVideoScrollWebPageActivity;
    }

    @Override
    public final void k(boolean shown) {
        TTVideoWebPageActivity tTVideoWebPageActivity = this.activity;
        try {
            com.byazt.cu.m player = tTVideoWebPageActivity.h;
            if (player != null && player instanceof com.byazt.jwd.r) {
                if (shown && !player.o()) {
                    ((com.byazt.jwd.r) tTVideoWebPageActivity.h).wv(false);
                    return;
                }
                tTVideoWebPageActivity.h.wv();
            }
        } catch (Throwable th) {
            com.byazt.oj.lb.k("TTVideoScrollWebPageActivity", "onCreate isShow error", th);
        }
    }
}
