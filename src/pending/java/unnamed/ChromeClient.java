package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web page dialog's chrome client: a title the page sets after it has shown replaces the
 * header's (a title that is only the address stays empty, as when the page finished).
 */
public final class ChromeClient extends WebChromeClient {
    public final WebPageDialog dialog;
    public final int kind;

    public ChromeClient(WebPageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (view != dialog.webView || dialog.titleView == null || dialog.currentUri != null
                || view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        dialog.titleView.setText(title == null || title.equals(view.getUrl()) ? "" : title);
    }
}
