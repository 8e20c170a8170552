package com.tapsdk.tapad.group.ads;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler a reward wrapper posts its show, close and timeout work to. */
public final class MainThreadPoster {
    public final Handler handler = new Handler(Looper.getMainLooper());
}
