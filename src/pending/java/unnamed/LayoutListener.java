package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Kind 0 tracks where a ContextBridge sits in its window; any other kind counts layout passes on a
 * ScrollTracker.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Object target;

    public final int kind;

    public LayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 0: {
                ContextBridge host = (ContextBridge) target;
                int[] location = host.l0;
                // Acts only when x0 is set and the host is attached.
                if (host.x0 && host.isAttachedToWindow()) {
                    if (host.M) {
                        View view = host.O;
                        if ((view == null) || (view.isAttachedToWindow() == false)) {
                            // N is set when M is on and O is missing or detached.
                            host.N = true;
                        }
                    }
                    host.getLocationInWindow(location);
                    int x = location[0];
                    // Compares with the stored position before overwriting it, so the next pass
                    // compares against this one.
                    boolean moved = x != host.m0 || location[1] != host.n0;
                    host.m0 = x;
                    host.n0 = location[1];
                    // With no move, a non-null h0 and j() true, nothing more happens on this pass.
                    if (moved || host.h0 == null || !host.j()) {
                        if (host.j()) {
                            host.s(SystemClock.uptimeMillis());
                            return;
                        } else {
                            host.v0 = true;
                            host.invalidate();
                            return;
                        }
                    }
                }
                break;
            }
            default:
                ScrollTracker tracker = (ScrollTracker) target;
                // p is bumped before b() runs.
                tracker.p += 1L;
                tracker.b();
                break;
        }
    }
}
