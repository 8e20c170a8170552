/*
 * Callback bound to one activity and tag: each override passes the tag, plus the string for
 * k(String), to the static k.k helper and then finishes the activity.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

public final class DelegateActivityCallback extends com.byazt.hkm.g {
    public final TTDelegateActivity activity;
    public final String tag;

    public DelegateActivityCallback(final TTDelegateActivity activity, final String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public final void k(final String s) {
        com.byazt.hkm.k.k(this.tag, s);
        this.activity.finish();
    }

    @Override
    public final void k() {
        com.byazt.hkm.k.k(this.tag);
        this.activity.finish();
    }
}
