/*
 * Waits for a view's window to gain focus, then releases a waiting session: the focus callback
 * posts run onto the view's queue, and run unregisters the listener and counts down session.latch.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import com.taptap.lite.host.AliyunOneClickLogin;

public final class FocusWaiter implements ViewTreeObserver.OnWindowFocusChangeListener, Runnable {
    public final AliyunOneClickLogin login;
    public final View view;
    public final AuthSession session;

    public FocusWaiter(AliyunOneClickLogin login, View view, AuthSession session) {
        this.login = login;
        this.view = view;
        this.session = session;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            view.post(this);
        }
    }

    @Override
    public final void run() {
        // Drops any queued copy of this runnable from login.handler so it can't run a second time
        // from there.
        login.handler.removeCallbacks(this);
        View view = this.view;
        // Removing a listener from a dead ViewTreeObserver throws IllegalStateException, so the
        // removal only happens while it is alive.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
        session.latch.countDown();
    }
}
