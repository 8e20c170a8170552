// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a loaded splash ad, shown in the media's container.
package unnamed;

import android.view.ViewGroup;

public interface SplashAd extends AdLifecycle {
    void setSplashAdListener(SplashAdEventListener listener);

    void setDownloadListener(DownloadListener listener);

    void showSplashView(ViewGroup container);
}
