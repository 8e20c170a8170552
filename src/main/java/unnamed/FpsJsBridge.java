package unnamed;

import android.webkit.JavascriptInterface;

import kotlin.jvm.functions.Function1;

/**
 * The page's window.FpsJsBridge in a develop-mode H5 game: the injected frame counter calls onFps
 * once a second, and the count goes to the monitor's sink (its second slot).
 */
public final class FpsJsBridge {
    public final FpsMonitor monitor;

    public FpsJsBridge(FpsMonitor monitor) {
        this.monitor = monitor;
    }

    @JavascriptInterface
    public void onFps(int fps) {
        ((Function1) monitor.second).invoke(fps);
    }
}
