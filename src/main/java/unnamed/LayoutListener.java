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
                int[] location = host.locationBuffer;
                // Acts only while sampling and attached.
                if (host.samplingEnabled && host.isAttachedToWindow()) {
                    if (host.profileHidden) {
                        View view = host.profileAvatar;
                        if ((view == null) || (view.isAttachedToWindow() == false)) {
                            // The avatar is looked up again when the profile tab hides it and it is missing or detached.
                            host.avatarPending = true;
                        }
                    }
                    host.getLocationInWindow(location);
                    int x = location[0];
                    // Compares with the stored position before overwriting it, so the next pass
                    // compares against this one.
                    boolean moved = x != host.lastBackdropLeft || location[1] != host.lastBackdropTop;
                    host.lastBackdropLeft = x;
                    host.lastBackdropTop = location[1];
                    // With no move and a recorded glass state, nothing more happens on this pass.
                    if (moved || host.glassState == null || !host.hasGlassState()) {
                        if (host.hasGlassState()) {
                            host.scheduleRecord(SystemClock.uptimeMillis());
                            return;
                        } else {
                            host.needsRecord = true;
                            host.invalidate();
                            return;
                        }
                    }
                }
                break;
            }
            default:
                ScrollTracker tracker = (ScrollTracker) target;
                // layoutPass is bumped before updateScrollView() runs.
                tracker.layoutPass += 1L;
                tracker.updateScrollView();
                break;
        }
    }
}
