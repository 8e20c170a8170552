package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the web page dialog's content clear of the system bars: the full-screen style below the
 * status bar, both styles above the navigation bar.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final WebPageDialog dialog;
    public final int kind;

    public InsetsListener(WebPageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int top;
        int bottom;
        if (Build.VERSION.SDK_INT >= 30) {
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
