/*
 * Reacts to connectivity-change intents for a TTVideoWebPageActivity, keeping the last seen
 * network type in activity.O; intents with other actions are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.byazt.jwd.NativeVideoTsView;
import com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity;

public final class NetworkChangeReceiver implements com.byazt.uk.m {
    public final TTVideoWebPageActivity activity;
    /**
     * Taken from r.k() at construction and returned unchanged by k().
     */
    public final long createdAt;

    public NetworkChangeReceiver(TTVideoWebPageActivity activity) {
        this.activity = activity;
        this.createdAt = com.byazt.uk.r.k();
    }

    @Override
    public final void k(Context context, Intent intent, boolean flag, int networkType) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            TTVideoWebPageActivity activity = this.activity;
            // Fires only on a move from type 0 to a nonzero type, and only when w and e_2 are set;
            // it then posts TaskRunnable3 with code 26 to the handler from ti.l().
            if (activity.O == 0 && networkType != 0 && activity.w != null && activity.e_2 != null) {
                com.byazt.oj.ti.l().post(new TaskRunnable3(this, 26));
            }
            NativeVideoTsView videoView = activity.c;
            // Forwards to the video controller only when the type actually changed and h() is
            // false.
            if (videoView != null && videoView.getNativeVideoController() != null && !activity.h() && activity.O != networkType) {
                ((com.byazt.jwd.r) activity.c.getNativeVideoController()).k(context, networkType);
            }
            // Stored after both checks so that each compares against the previous type; going from
            // 0 to 1, both checks can fire, and then O becomes 1.
            activity.O = networkType;
        }
    }

    @Override
    public final long k() {
        return this.createdAt;
    }
}
