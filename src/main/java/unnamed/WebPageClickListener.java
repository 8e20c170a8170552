package unnamed;

import android.view.View;
import android.webkit.WebView;

/**
 * The web page dialog's buttons: kind 0 reloads the page the error view offers, 1 and 4 close the
 * dialog (sheet and full-screen header), 2 and 3 go back in the page's history.
 */
public final class WebPageClickListener implements View.OnClickListener {
    public final WebPageDialog dialog;
    public final int kind;

    public WebPageClickListener(WebPageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                if (!dialog.dismissed) {
                    dialog.load(dialog.currentUri != null ? dialog.currentUri : dialog.initialUri);
                }
                return;
            case 2:
            case 3: {
                WebView webView = dialog.webView;
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                dialog.updateBackButton();
                return;
            }
            default:
                dialog.dismiss();
        }
    }
}
