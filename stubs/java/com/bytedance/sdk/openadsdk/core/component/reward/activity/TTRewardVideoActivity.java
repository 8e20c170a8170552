// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its reward video activity, with
// the members its task (RewardVideoTask) uses: the context s its toasts show in, the once-only
// report flag o, the values qy and io a report carries, and the static C. Only the SDK's own
// reward video is one.
package com.bytedance.sdk.openadsdk.core.component.reward.activity;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TTRewardVideoActivity extends Activity {
    public static int C;
    public Context s;
    public final AtomicBoolean o = new AtomicBoolean(false);
    public Object qy;
    public Object io;
}
