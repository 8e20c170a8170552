package unnamed;

import android.app.Dialog;
import android.webkit.WebView;

import com.taptap.lite.host.VerificationSession;

/**
 * Work posted to the main thread once something has ended, chosen by kind. Kind 12 takes down the
 * page of a finished captcha session; kind 22 sends a launch's stop.
 */
public final class TimeoutAction implements Runnable {
    public final Object target;
    public final int kind;

    public TimeoutAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                VerificationSession session = (VerificationSession) target;
                // The page may still be loading when the answer arrives: loading stops and the
                // clients are detached before the dialog goes, so no late callback reaches the
                // finished session.
                WebView webView = session.webView;
                Dialog dialog = session.dialog;
                if (webView != null) {
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (webView != null) {
                    webView.destroy();
                }
                return;
            }
            case 22:
                // Kind 22 sends a launch's control event (the stop) to every registered container.
                GameHostBridge.dispatchControl((LaunchEvent) target, GameHostBridge.registry.findSessions(null));
                return;
            default:
                throw new IllegalStateException("TimeoutAction kind " + kind);
        }
    }
}
