package com.tapsdk.tapad.internal.runtime.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The renderer's slot for a provider's media. A touch that its handler claims (it lands on an
 * attributed provider view) is kept from the views below.
 */
public final class MediaSlotView extends FrameLayout {
    public TouchHandler touchHandler;
    public boolean released;

    public MediaSlotView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchHandler handler = touchHandler;
        if (!released && handler != null && handler.onTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Lays the slot out again after its provider views changed. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    public void release() {
        released = true;
    }

    public interface TouchHandler {
        boolean onTouch(MotionEvent event);
    }
}
