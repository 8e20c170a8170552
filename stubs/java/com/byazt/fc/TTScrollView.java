// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the scroll view of a scrolling
// video landing page, with its k() state and the listener k(shown) it tells (ScrollPageCallback,
// ScrollStateListener). Only the SDK's own page has one.
package com.byazt.fc;

import android.content.Context;
import android.widget.ScrollView;

public abstract class TTScrollView extends ScrollView {
    public TTScrollView(Context context) {
        super(context);
    }

    public abstract boolean k();

    public interface k {
        void k(boolean shown);
    }
}
