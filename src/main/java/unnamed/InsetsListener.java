package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Kind 0 keeps the web page dialog's content clear of the system bars: the full-screen style below
 * the status bar, both styles above the navigation bar. Kind 1 hands the insets to the web view's
 * download bar.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final Object target;
    public final int kind;

    public InsetsListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (kind == 1) {
            return ((com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController) target)
                    .onApplyInsets(view, insets);
        }
        WebPageDialog dialog = (WebPageDialog) target;
        int top;
        int bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            top = bars.top;
            bottom = bars.bottom;
        } else {
            top = insets.getSystemWindowInsetTop();
            bottom = insets.getSystemWindowInsetBottom();
        }
        view.setPadding(view.getPaddingLeft(), dialog.sheetStyle ? 0 : top, view.getPaddingRight(), bottom);
        return insets;
    }
}
