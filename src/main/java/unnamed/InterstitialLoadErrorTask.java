package unnamed;

import com.tapsdk.tapad.internal.PageCacheInterstitial;

// Runnable that forwards an error callback, chosen by mode
public final class InterstitialLoadErrorTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    /**
     * mode decides how run() casts target.
     */
    public InterstitialLoadErrorTask(PageCacheInterstitial pluginHandle, Exception exception,
            boolean flag, int mode) {
        this.mode = mode;
        this.target = pluginHandle;
        this.payload = exception;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Mode 3 hands the interstitial's load failure and whether it may still fall back.
        switch (mode) {
            case 3:
                ((PageCacheInterstitial) target).handleLoadError((Exception) payload, flag);
                return;
        }
    }
}
