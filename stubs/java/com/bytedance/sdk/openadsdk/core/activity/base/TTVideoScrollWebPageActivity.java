// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its scrolling video landing page,
// a video landing page with the scroll view S its listeners read (ScrollPageCallback,
// ScrollStateListener).
package com.bytedance.sdk.openadsdk.core.activity.base;

import com.byazt.fc.TTScrollView;

public abstract class TTVideoScrollWebPageActivity extends TTVideoWebPageActivity {
    public TTScrollView S;
}
