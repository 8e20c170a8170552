package unnamed;

import android.view.View;

/** View calls of API 26. */
public final class ViewsApi26 {
    private ViewsApi26() { }

    /** A view that takes key focus only to route keys draws no focus highlight of its own. */
    public static void apply(View view) {
        view.setDefaultFocusHighlightEnabled(false);
    }
}
