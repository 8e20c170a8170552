package unnamed;

import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taptap.instantgame.sdk.runtime.view.MiniAppActionBar;

/**
 * The views of the mini-app web page layout (minisdk_activity_web): its root, the action bar and
 * the WebView that shows the page.
 */
public final class MiniAppWebBinding {
    public final ConstraintLayout root;
    public final MiniAppActionBar actionBar;
    public final WebView webView;

    public MiniAppWebBinding(ConstraintLayout root, MiniAppActionBar actionBar, WebView webView) {
        this.root = root;
        this.actionBar = actionBar;
        this.webView = webView;
    }
}
