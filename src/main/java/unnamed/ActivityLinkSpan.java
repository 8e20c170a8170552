/*
 * A clickable text span that, when tapped, wraps its stored link and activity in an AdDispatch and
 * hands it to DialogHost.dispatch. The tapped widget is only null-checked.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityLinkSpan extends ClickableSpan {
    public final Activity activity;
    public final String link;

    public ActivityLinkSpan(Activity activity, String url) {
        this.activity = activity;
        this.link = url;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        DialogHost.dispatch(new AdDispatch(16, this.link, this.activity));
    }
}
