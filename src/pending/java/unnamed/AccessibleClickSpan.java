/*
 * Clickable text span that, when clicked, performs a stored accessibility action on the wrapped
 * node's info. It passes its span id in a Bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID, so the
 * action carries which span fired.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickSpan extends ClickableSpan {
    public final int spanId;
    public final NodeInfoWrapper node;
    public final int action;

    public AccessibleClickSpan(int spanId, NodeInfoWrapper node, int action) {
        this.spanId = spanId;
        this.node = node;
        this.action = action;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.node.info.performAction(this.action, bundle);
    }
}
