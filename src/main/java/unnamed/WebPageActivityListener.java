/*
 * Forwards three callbacks to a TTWebPageActivity: the no-argument k removes message 10 from C
 * when z() returns true, and both l and the three-argument k call h() and ignore their arguments.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.core.activity.base.TTWebPageActivity;

public final class WebPageActivityListener implements com.byazt.pk.l.k {
    public final TTWebPageActivity activity;

    public WebPageActivityListener(TTWebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void k() {
        if (this.activity.z()) {
            this.activity.C.removeMessages(10);
        }
    }

    @Override
    public void l() {
        activity.h();
    }

    @Override
    public void k(int code, String message, boolean flag) {
        activity.h();
    }
}
