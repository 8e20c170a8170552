// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its video landing-page
// activity, with the members its listeners (VideoWebPageListener, NetworkChangeReceiver,
// ScrollStateListener) use: the video player h and view c, the last network type O, the fields w
// and e_2 a network change checks, and the c() and h() states. Only the SDK's own page is one.
package com.bytedance.sdk.openadsdk.core.activity.base;

import android.app.Activity;

import com.byazt.cu.m;
import com.byazt.jwd.NativeVideoTsView;

public abstract class TTVideoWebPageActivity extends Activity {
    public m h;
    public NativeVideoTsView c;
    public int O;
    public Object w;
    public Object e_2;

    public abstract boolean c();

    public abstract boolean h();
}
