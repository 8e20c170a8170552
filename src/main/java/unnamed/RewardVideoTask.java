/*
 * Runnable that acts on a TTRewardVideoActivity according to action. Values 0 and 1 each show a
 * fixed toast message. Any other value reports the activity's qy and io through the tracker from
 * TrackerProvider.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTRewardVideoActivity;
import com.support.track.RewardTracker;
import com.support.track.TrackerProvider;

public final class RewardVideoTask implements Runnable {
    public final int action;
    public final TTRewardVideoActivity activity;

    public RewardVideoTask(TTRewardVideoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i == 0) {
            com.support.ui.ToastUtil.show(this.activity.s, "当前不满足条件，下次记得看完视频哦～", 1);
        } else if (i == 1) {
            com.support.ui.ToastUtil.show(this.activity.s, "非常抱歉，当前不支持再看一个", 1);
        } else if (!this.activity.o.getAndSet(true)) {
            // Reported at most once per activity
            RewardTracker tracker = TrackerProvider.get();
            int c = TTRewardVideoActivity.C;
            // io is reported as its decimal string.
            tracker.report(this.activity.qy, String.valueOf(this.activity.io));
        }
    }
}
