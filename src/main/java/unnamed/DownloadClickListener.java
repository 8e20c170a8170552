/*
 * Routes a view click to a WebViewDownloadController, passing the clicked view along: action 0
 * calls reset and any other action calls togglePause.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController;

/**
 * Forwards a click to the download controller; the action selects which handler runs.
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final int action;
    public final WebViewDownloadController handler;

    public DownloadClickListener(WebViewDownloadController webViewDownloadController, int action) {
        this.action = action;
        this.handler = webViewDownloadController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched explicitly, so any other value, including a negative or unknown one,
        // falls through to togglePause and is never ignored.
        switch (this.action) {
            case 0:
                this.handler.reset(view);
                return;
            default:
                this.handler.togglePause(view);
                return;
        }
    }
}
