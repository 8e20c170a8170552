/*
 * Relays three callbacks to a TTVideoWebPageActivity, and each one acts on the activity's h member
 * only after a guard passes.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity;

public final class VideoWebPageListener implements com.byazt.pk.l.k {
    public final TTVideoWebPageActivity activity;

    public VideoWebPageListener(TTVideoWebPageActivity tTVideoWebPageActivity) {
        this.activity = tTVideoWebPageActivity;
    }

    @Override
    public final void k() {
        TTVideoWebPageActivity tTVideoWebPageActivity = this.activity;
        com.byazt.cu.m mVar = tTVideoWebPageActivity.h;
        // The checks short-circuit left to right, so y() is never called on a null h and e() never
        // on a null result; wv() runs only when all of them pass.
        if (mVar == null || mVar.y() == null || !tTVideoWebPageActivity.h.y().e()) {
            return;
        }
        tTVideoWebPageActivity.h.wv();
    }

    @Override
    public final void k(int code, String message, boolean flag) {
        TTVideoWebPageActivity tTVideoWebPageActivity = this.activity;
        // Behaves the same as l(): g() on h runs only when the activity's c() returns true.
        if (tTVideoWebPageActivity.c()) {
            tTVideoWebPageActivity.h.g();
        }
    }

    @Override
    public final void l() {
        TTVideoWebPageActivity tTVideoWebPageActivity = this.activity;
        if (tTVideoWebPageActivity.c()) {
            tTVideoWebPageActivity.h.g();
        }
    }
}
