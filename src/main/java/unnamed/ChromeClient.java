package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taptap.instantgame.sdk.runtime.web.MiniAppWebActivity;

/**
 * The web page dialog's chrome client: a title the page sets after it has shown replaces the
 * header's (a title that is only the address stays empty, as when the page finished). Kind 0 serves
 * the mini-app web page, whose action bar shows the page's title.
 */
public final class ChromeClient extends WebChromeClient {
    public final WebPageDialog dialog;
    public final MiniAppWebActivity activity;
    public final int kind;

    public ChromeClient(WebPageDialog dialog, int kind) {
        this.dialog = dialog;
        this.activity = null;
        this.kind = kind;
    }

    public ChromeClient(MiniAppWebActivity activity, int kind) {
        this.dialog = null;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (kind == 0) {
            MiniAppWebBinding binding = activity.binding;
            if (binding != null) {
                binding.actionBar.setTitle(title == null ? "" : title);
            }
            return;
        }
        if (view != dialog.webView || dialog.titleView == null || dialog.currentUri != null
                || view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        dialog.titleView.setText(title == null || title.equals(view.getUrl()) ? "" : title);
    }
}
