// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the native video player of a
// landing page, told of network type changes (NetworkChangeReceiver) and resumed with a flag
// (ScrollStateListener).
package com.byazt.jwd;

import android.content.Context;

public interface r extends com.byazt.cu.m {
    void k(Context context, int networkType);

    void wv(boolean flag);
}
