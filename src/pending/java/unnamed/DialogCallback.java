/*
 * Handles dialog events for a TTDelegateActivity, using the key, tag and texts given at
 * construction. Two handlers pass the key to a static helper and then finish the activity, and one
 * hands the tag and key to the activity. The other three look up a session by tag on first need,
 * cache it, and pass one of its values, the key and a code of 1, 2 or 3 to activity.g. When the
 * lookup returns null those three do nothing, and the lookup is retried on the next event.
 */
package unnamed;

import android.app.Dialog;

import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

public final class DialogCallback implements com.byazt.dn.m.k {
    public final TTDelegateActivity activity;
    public final String extra;
    public final String key;
    /**
     * Starts null and is kept once a lookup succeeds; a null result is not cached, so the next
     * event asks again.
     */
    public com.byazt.wd.wv session;
    public final String tag;
    public final String title;
    public final String detail;

    public DialogCallback(TTDelegateActivity activity, String key, String tag, String title, String extra, String detail) {
        this.activity = activity;
        this.key = key;
        this.tag = tag;
        this.title = title;
        this.extra = extra;
        this.detail = detail;
        this.session = null;
    }

    @Override
    public final void k(Dialog dialog) {
        com.byazt.mb.k.l(this.key);
        this.activity.finish();
    }

    @Override
    public final void l(Dialog dialog) {
        com.byazt.wd.fk companion = TTDelegateActivity.o;
        this.activity.k(this.tag, this.key, false, null);
    }

    @Override
    public final void m(Dialog dialog) {
        com.byazt.mb.k.r(this.key);
        this.activity.finish();
    }

    @Override
    public final void n(Dialog dialog) {
        // After the first successful lookup the same session is reused by n, r and wv.
        if (this.session == null) {
            this.session = com.byazt.me.n.k(this.tag);
        }
        com.byazt.wd.wv currentSession = this.session;
        if (currentSession == null) {
            return;
        }
        String target = currentSession.ti();
        com.byazt.wd.fk companion = TTDelegateActivity.o;
        // The three session handlers differ only in the session value and the code: ti() with 1
        // here, g() with 2 in r, kb() with 3 in wv.
        this.activity.g(target, this.key, 1, false, null);
    }

    @Override
    public final void r(Dialog dialog) {
        if (this.session == null) {
            this.session = com.byazt.me.n.k(this.tag);
        }
        com.byazt.wd.wv currentSession = this.session;
        if (currentSession != null) {
            String target = currentSession.g();
            com.byazt.wd.fk companion = TTDelegateActivity.o;
            this.activity.g(target, this.key, 2, false, null);
        }
    }

    @Override
    public final void wv(Dialog dialog) {
        // Runs before the session lookup, so this call happens even when no session is found.
        TTDelegateActivity.n(this.title, this.extra, this.detail);
        if (this.session == null) {
            this.session = com.byazt.me.n.k(this.tag);
        }
        com.byazt.wd.wv currentSession = this.session;
        if (currentSession == null) {
            return;
        }
        this.activity.g(currentSession.kb(), this.key, 3, false, null);
    }
}
