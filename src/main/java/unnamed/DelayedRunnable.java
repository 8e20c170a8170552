package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * A hover area's two timers: kind 0 is the long press (320 ms after the down) that lifts the
 * pressed item and starts the drag; kind 1 ends a drag that has not moved for 30 s, as cancelled.
 */
public final class DelayedRunnable implements Runnable {
    public final HoverAreaView hover;
    public final int kind;

    public DelayedRunnable(HoverAreaView hover, int kind) {
        this.hover = hover;
        this.kind = kind;
    }

    @Override
    public void run() {
        HoverAreaView hover = this.hover;
        if (kind != 0) {
            hover.finishGesture(true, true, HoverAreaView.isAnimationEnabled());
            return;
        }
        hover.longPressPending = false;
        View target = hover.touchTarget;
        if (hover.tracking || !hover.enabled || !hover.hasTargets() || target == null || !target.isAttachedToWindow()) {
            return;
        }
        // The lifted part is the pressed item's visible area ("lift" bounds), in screen pixels.
        RectF visible = hover.computeVisibleRect(target);
        if (visible == null) {
            return;
        }
        int[] location = hover.locationBuffer;
        target.getLocationOnScreen(location);
        hover.targetRect.set(visible);
        hover.targetRect.offset(location[0], location[1]);
        hover.parentTop = location[1];
        View root = target.getRootView();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        // The item is drawn once into the bitmap the overlay carries under the finger, rounded by
        // the lift's corner radius.
        Bitmap snapshot = Bitmap.createBitmap(Math.max(1, Math.round(visible.width())), Math.max(1, Math.round(visible.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        if (hover.scale > 0.0f) {
            Path clip = new Path();
            clip.addRoundRect(new RectF(0.0f, 0.0f, visible.width(), visible.height()), hover.scale, hover.scale, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        canvas.translate(-visible.left, -visible.top);
        target.draw(canvas);
        SwipeActionView session = new SwipeActionView(hover.getContext());
        ((ViewGroup) root).addView(session, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        session.applyColors(hover.accentColors);
        session.setActions(hover.pendingTargets);
        session.setIcon(snapshot, hover.targetRect);
        session.setAlphaAnimated(HoverAreaView.isAnimationEnabled());
        session.animatePress(HoverAreaView.isAnimationEnabled());
        hover.session = session;
        // The hover grid is this view's own area; a scroll view above it scrolls while the finger
        // sits near its edges.
        hover.getLocationOnScreen(location);
        hover.areaLeft = location[0];
        hover.areaTop = location[1];
        hover.areaWidth = hover.getWidth();
        hover.areaHeight = hover.getHeight();
        ScrollView scrollView = null;
        for (ViewParent parent = hover.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView) {
                scrollView = (ScrollView) parent;
                break;
            }
        }
        hover.scrollView = scrollView;
        hover.scrollOffset = scrollView == null ? 0.0f : scrollView.getScrollY();
        hover.tracking = true;
        hover.startX = hover.currentX;
        hover.startY = hover.currentY;
        hover.lastTarget = null;
        hover.hovering = false;
        hover.hoverCard = -1;
        if (hover.isAttachedToWindow()) {
            // 0 is HapticFeedbackConstants.LONG_PRESS.
            hover.performHapticFeedback(0);
        }
        hover.updateDrag();
        hover.handler.postDelayed(hover.dragRunnable, 30000L);
        if (scrollView != null) {
            if (hover.frameCallback == null) {
                hover.frameCallback = new AutoScrollFrameCallback(hover);
            }
            hover.frameScheduled = true;
            Choreographer.getInstance().postFrameCallback(hover.frameCallback);
        }
    }
}
