package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.ClickSourceUtils;

/** Kind 13: a click on a view with a click source tag runs the source first, then the listener. */
public final class TaggedClickListener implements View.OnClickListener {
    public final View.OnClickListener listener;
    public final int kind;

    public TaggedClickListener(View.OnClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ClickSourceUtils.dispatchClick(listener, view);
    }
}
