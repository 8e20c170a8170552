package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.share.tofriend.ShareToFriendDialog;

import java.util.Collections;

/**
 * The kind field selects the behaviour: 0 never consumes touches, 1 drives a swipe-to-reveal
 * SlideAnimator, and any other value delegates to the share dialog.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public SwipeTouchListener(Object instance, int n) {
        this.kind = n;
        this.target = instance;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                return false;
            case 1:
                SlideAnimator slider = (SlideAnimator) obj;
                int touchSlop = slider.touchSlop;
                if (!slider.enabled || slider.dismissed) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    // On ACTION_DOWN the listener resets the drag state and records the start
                    // point. It consumes the gesture only when the row is already open, so a tap
                    // can close it on release.
                    case 0:
                        boolean z = false;
                        slider.dragging = false;
                        slider.closeOnRelease = false;
                        slider.tracking = true;
                        SlideAnimator currentAnimation = (SlideAnimator) SlideAnimator.current.get();
                        // Any other open slider is closed, so only one stays open at a time.
                        if (currentAnimation != null && currentAnimation != slider) {
                            currentAnimation.setOpen(false, true);
                        }
                        slider.downX = event.getRawX();
                        slider.downY = event.getRawY();
                        // The translation is negative while the row is revealed, so startOffset
                        // holds a non-negative reveal width.
                        slider.startOffset = -view.getTranslationX();
                        if (slider.open) {
                            z = true;
                        }
                        slider.closeOnRelease = z;
                        return slider.closeOnRelease;
                    // Covers ACTION_UP and ACTION_CANCEL. The return value is computed before the
                    // state is reset below.
                    case 1:
                    case 3:
                        final boolean cancelled = event.getActionMasked() == 3;
                        boolean handled = slider.dragging || slider.closeOnRelease;
                        if (slider.dragging) {
                            float rawDx = slider.downX - event.getRawX();
                            // Example: startOffset 0, down at x=500, up at x=380 gives rawDx 120
                            // and a translation of 120.
                            final float newTranslation = Math.max(0.0f, slider.startOffset + rawDx);
                            if (cancelled) {
                                // A cancel restores the state the row had before.
                                slider.setOpen(slider.open, true);
                            } else if (!slider.fullSwipeEnabled || newTranslation <= view.getWidth() * 0.75f) {
                                boolean settleOpen;
                                if (slider.open) {
                                    // An open row stays open unless it is dragged right by more
                                    // than touchSlop.
                                    settleOpen = rawDx >= (-touchSlop);
                                } else {
                                    // A closed row opens once at least half its width is revealed.
                                    settleOpen = newTranslation >= view.getWidth() * 0.5f;
                                }
                                slider.setOpen(settleOpen, true);
                            } else {
                                slider.performFullSwipe();
                            }
                        } else if (slider.closeOnRelease) {
                            slider.setOpen(false, true);
                        }
                        slider.tracking = false;
                        slider.dragging = false;
                        slider.closeOnRelease = false;
                        return handled;
                    case 2:
                        break;
                    // For other actions the listener reports whether a drag is in progress.
                    default:
                        return slider.dragging;
                }
                if (!slider.tracking) {
                    return false;
                }
                float dx = event.getRawX() - slider.downX;
                float dy = event.getRawY() - slider.downY;
                // A mainly vertical move past the slop abandons tracking, leaving the touch to the
                // parent.
                if (!slider.dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    slider.tracking = false;
                    return false;
                }
                // A horizontal drag starts only leftward, or in either direction when the row is
                // already open.
                if (!slider.dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (slider.open || dx < 0.0f)) {
                    View content = slider.revealView;
                    int[] offset = slider.location;
                    View androidContent = view.getRootView().findViewById(android.R.id.content);
                    if (androidContent instanceof FrameLayout) {
                        final FrameLayout panel = (FrameLayout) androidContent;
                        // The reveal view is attached once per content frame, and hostFrame
                        // records which frame holds it.
                        if (slider.hostFrame != panel) {
                            panel.getLocationOnScreen(offset);
                            int contentLeft = offset[0];
                            int contentTop = offset[1];
                            view.getLocationOnScreen(offset);
                            // The value 51 is Gravity.TOP | Gravity.LEFT, so the margins below act
                            // as absolute offsets.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight(), 51);
                            lp.topMargin = offset[1] - contentTop;
                            // Adding back the current translation aligns the reveal view with the
                            // row's untranslated left edge.
                            lp.leftMargin = (offset[0] - contentLeft) + Math.round(-view.getTranslationX());
                            // The clip rectangle has zero width, so nothing is visible until
                            // updateReveal widens it.
                            content.setClipBounds(new Rect(view.getWidth(), 0, view.getWidth(), view.getHeight()));
                            panel.addView(content, lp);
                            slider.hostFrame = panel;
                            // The "presentation" event is emitted at most once per slider.
                            if (!slider.presentationEmitted) {
                                slider.presentationEmitted = true;
                                slider.events.emit("presentation", Collections.singletonMap("visible", true));
                            }
                            panel.getViewTreeObserver().addOnScrollChangedListener(slider.scrollListener);
                        }
                        view.animate().cancel();
                        slider.dragging = true;
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // A cancelled copy of the event makes the view drop its pressed and click
                        // state. The copy is recycled after use.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(3);
                        view.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (slider.dragging) {
                    // The offset is clamped to the range [0, width]; e.g. startOffset 0 and dx
                    // -120 reveal 120.
                    float px2 = Math.max(0.0f, Math.min(view.getWidth(), slider.startOffset - dx));
                    view.setTranslationX(-px2);
                    slider.updateReveal(px2);
                }
                return slider.dragging || slider.closeOnRelease;
            default:
                return ShareToFriendDialog.handleTouch((SharePanel) obj, view, event);
        }
    }
}
