/*
 * An invisible view that takes no input itself; it installs a touch listener on its grandparent
 * and drives a drag through a SwipeActionView session. While the finger moves, updateDrag shifts
 * the session's target rectangle, hit-tests drop targets and emits "hover" and "cardHover" events
 * through the NshComponentContext. finishGesture works out the drop target, emits an "end"
 * payload, then starts a show or move animation on the session or resets at once. The gesture
 * state (start and current pointer, tracking flag, session, hover cell) is shared by these
 * methods, and resetGesture clears it. Lifecycle callbacks re-attach or detach the listener and
 * cancel a live gesture when the view detaches, resizes or is hidden.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.melritec.nsh.NshComponentContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class HoverAreaView extends View {
    /**
     * Weakly keyed, so instances that get garbage collected drop out without explicit removal;
     * updateCardHover scans it to find other instances in the same window.
     */
    public static final Set<HoverAreaView> instances =
            Collections.newSetFromMap(new WeakHashMap<>());
    public final NshComponentContext nshContext;
    public final float density;
    public final float touchSlop;
    /**
     * Main-looper handler; cancelPendingLongPress and resetGesture remove the two delayed
     * runnables from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedRunnable longPressRunnable = new DelayedRunnable(this, 0);
    public final DelayedRunnable dragRunnable = new DelayedRunnable(this, 1);
    /**
     * The session rectangle before the drag; updateDrag adds the pointer delta to it to fill
     * dragRect, and finishGesture uses its origin and size for the grid-cell rectangle.
     */
    public final RectF targetRect = new RectF();
    public final RectF dragRect = new RectF();
    public final Rect visibleRect = new Rect();
    /**
     * Scratch array for getLocationOnScreen, reused by finishGesture and updateCardHover so no
     * array is allocated on each move.
     */
    public final int[] locationBuffer = new int[2];
    public boolean enabled = true;
    public boolean hasPosition;
    public boolean longPressPending;
    public boolean tracking;
    public boolean touchListenerSet;
    public String targetType;
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float downX;
    public float downY;
    public float parentTop;
    public SwipeActionView session;
    /**
     * -1 means no card column is hovered; emitCardHover emits only when the column differs from
     * this value.
     */
    public int hoverCard = -1;
    /**
     * When set, read as {left, top, width, height} in dp and used by computeVisibleRect to clip
     * the touch target.
     */
    public float[] bounds;
    public View touchTarget;
    /**
     * Any entry here, or hasPosition, makes hasTargets true, which keeps the touch listener
     * installed.
     */
    public List pendingTargets = new ArrayList<>();
    public AutoScrollFrameCallback frameCallback;
    public boolean frameScheduled;
    public long frameTimeNanos;
    public CornerParser layout;
    public ZoomState cell;
    public float scale;
    public float areaLeft;
    public float areaTop;
    public float areaWidth;
    public float areaHeight;
    public ScrollView scrollView;
    public float scrollOffset;
    public boolean hovering;
    public boolean hoverInside;
    public int hoverCol;
    public int hoverRow;
    public int hoverIndex;
    public String lastTarget;
    public GridLayout cardResolver;
    public AccentColors accentColors;

    public HoverAreaView(Context context, NshComponentContext nshContext) {
        super(context);
        this.nshContext = nshContext;
        this.density = context.getResources().getDisplayMetrics().density;
        // 10 dp in pixels, e.g. density 3 gives 30 px.
        this.touchSlop = this.density * 10.0f;
        // Takes no draws, clicks, focus or accessibility; all touch input comes from the listener
        // put on the grandparent.
        setWillNotDraw(true);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * ValueAnimator.areAnimatorsEnabled exists only from API 26, so older releases are treated as
     * animations on.
     */
    public static boolean isAnimationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ValueAnimator.areAnimatorsEnabled();
        }
        return true;
    }

    /**
     * The listener goes on the grandparent only while the view is attached, enabled and hasTargets
     * is true; any other state removes it.
     */
    public final void updateTouchListener() {
        if (isAttachedToWindow() && this.enabled && hasTargets()) {
            View targetView = null;
            ViewParent parent = this.getParent();
            if ((parent instanceof View) && ((View) parent).getParent() instanceof View) {
                targetView = (View) ((View) parent).getParent();
            }
            // Without a View grandparent there is nothing to listen on, so any earlier listener is
            // removed.
            if (targetView == null) {
                detachTouchListener();
                return;
            }
            // Same grandparent already hooked: returning keeps the existing listener rather than
            // replacing it.
            if (targetView == this.touchTarget && this.touchListenerSet) {
                return;
            }
            // The old target is unhooked first, so a previous grandparent does not keep a listener
            // pointing back at this view.
            this.detachTouchListener();
            this.touchTarget = targetView;
            this.touchTarget.setOnTouchListener(new TouchListener(this));
            this.touchListenerSet = true;
            return;
        }
        this.detachTouchListener();
    }

    public final void cancelPendingLongPress() {
        this.longPressPending = false;
        this.handler.removeCallbacks(this.longPressRunnable);
    }

    /**
     * Clears drag and hover state and resets the session, but leaves tracking and the pending
     * long-press alone; finishGesture clears those before calling here.
     */
    public final void resetGesture() {
        this.handler.removeCallbacks(this.dragRunnable);
        this.cancelFrameCallback();
        this.scrollView = null;
        SwipeActionView session = this.session;
        this.session = null;
        this.hovering = false;
        this.lastTarget = null;
        if (session != null) {
            session.reset();
        }
    }

    /**
     * Depth-first search for a shown HoverAreaView of type "area" whose locally visible rectangle
     * holds the current pointer. Screen coordinates become view-local by subtracting the view's
     * screen origin, e.g. currentX 500 with the view at x 120 gives localX 380. A hidden view is
     * rejected before its children are checked, so whole hidden subtrees are skipped.
     */
    public final boolean hitTestCard(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof HoverAreaView) {
            HoverAreaView hoverView = (HoverAreaView) view;
            if ("area".equals(hoverView.targetType)) {
                Rect localRect = new Rect();
                if (!view.getLocalVisibleRect(localRect)) {
                    return false;
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int localX = (int) Math.floor((double) (this.currentX - location[0]));
                int localY = (int) Math.floor((double) (this.currentY - location[1]));
                return localRect.contains(localX, localY);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                if (this.hitTestCard(parent.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * setOnTouchListener(null) is called only when this view installed the listener, but both
     * fields are always cleared.
     */
    public final void detachTouchListener() {
        View targetView = this.touchTarget;
        if (targetView != null && this.touchListenerSet) {
            targetView.setOnTouchListener(null);
        }
        this.touchListenerSet = false;
        this.touchTarget = null;
    }

    /**
     * cancelled suppresses hit-testing and the position payload, shouldDispatchEnd controls the
     * "end" event, and shouldAnimate chooses between a session animation and an immediate reset.
     * Without an active drag only resetGesture runs.
     */
    public final void finishGesture(boolean cancelled, boolean shouldDispatchEnd, boolean shouldAnimate) {
        SwipeActionView session;
        RectF activeTargetRect;
        if (!this.tracking) {
            this.resetGesture();
            return;
        } else {
            session = this.session;
            this.tracking = false;
            this.cancelPendingLongPress();
            this.handler.removeCallbacks(this.dragRunnable);
            this.cancelFrameCallback();
            // True once the pointer is more than 4 dp from where it started, e.g. density 2 with a
            // move of (6, 8) gives 10 px, which is over 8 px.
            boolean donePressed = Math.hypot((double) (this.currentX - this.startX), (double) (this.currentY - this.startY)) > 4.0f * this.density;
            boolean targetHit = false;
            String targetHitTest = null;
            // Position mode asks the session for a drop target only after a real move, so a tap in
            // place does not land on a target.
            if (session != null && (!this.hasPosition || donePressed) && !cancelled) {
                targetHitTest = session.hitTest(this.currentX, this.currentY);
            }
            // A "source" drag that missed every session target falls back to the nearest
            // ScrollView ancestor. If the pointer is over an "area" HoverAreaView inside it, the
            // target becomes "favouriteArea". Only the first ScrollView up the chain is checked.
            if (!cancelled && session != null && targetHitTest == null && "source".equals(targetType)) {
                ViewParent currentParent = this.getParent();
                while (currentParent instanceof View) {
                    if (!(currentParent instanceof ScrollView)) {
                        currentParent = currentParent.getParent();
                        continue;
                    }
                    targetHit = this.hitTestCard((View) currentParent);
                    break;
                }
                if (targetHit) {
                    targetHitTest = "favouriteArea";
                }
            }
            // Refreshing the grid with the final pointer keeps hoverCol and hoverRow in step with
            // where the drag ended.
            if (!cancelled && targetHitTest == null) {
                this.updateHoverGrid(this.currentX, this.currentY);
            }
            RectF extraAnimRect = null;
            if (cancelled) {
                activeTargetRect = null;
            } else if (this.layout != null && this.cell != null && this.hovering && this.hoverInside && !(this.areaWidth <= 1.0f) && !(this.areaHeight <= 1.0f)) {
                float cellLeft = this.hoverCol * this.layout.cellWidth * this.density + this.targetRect.left;
                float animLeft = this.cell.zoomRatio * this.density + cellLeft;
                float cellTop = (this.layout.cellHeight + this.layout.gap) * this.hoverRow * this.density + this.targetRect.top;
                float animTop = this.cell.maxZoom * this.density + cellTop;
                // Shifted up by how far the scroll view has scrolled beyond scrollOffset, so the
                // rectangle follows content scrolled during the drag.
                float rectHeight = animTop - (this.scrollView == null ? 0.0f : this.scrollView.getScrollY() - this.scrollOffset);
                activeTargetRect = new RectF(animLeft, rectHeight, this.targetRect.width() + animLeft, this.targetRect.height() + rectHeight);
            } else {
                activeTargetRect = null;
            }
            this.scrollView = null;
            int[] location = this.locationBuffer;
            if (shouldDispatchEnd) {
                // dx is in dp. dy leaves out how far the touch target's screen top moved away from
                // parentTop, e.g. deltaY 200 px, a 40 px shift and density 2 give (200-40)/2 = 80.
                float deltaX = (this.currentX - this.startX) / this.density;
                float deltaY = this.currentY - this.startY;
                View touchTarget = this.touchTarget;
                float topOffset = 0.0f;
                if (touchTarget != null && touchTarget.isAttachedToWindow()) {
                    touchTarget.getLocationOnScreen(location);
                    topOffset = (float) location[1] - this.parentTop;
                }
                float dy = (deltaY - topOffset) / this.density;
                Map<String, Object> payload = new LinkedHashMap<>();
                payload.put("dx", Double.valueOf(deltaX));
                payload.put("dy", Double.valueOf(dy));
                payload.put("cancelled", cancelled);
                // JSONObject.NULL makes a missing target a JSON null rather than an absent key.
                payload.put("target", targetHitTest == null ? JSONObject.NULL : targetHitTest);
                // The drop point relative to the touch target, in dp, is sent only in position
                // mode and only when the gesture was not cancelled.
                if (this.hasPosition) {
                    touchTarget = this.touchTarget;
                    if (touchTarget != null && !cancelled) {
                        touchTarget.getLocationOnScreen(location);
                        Map<String, Object> positionMap = new LinkedHashMap<>();
                        positionMap.put("x", (double) (this.currentX - location[0]) / (double) this.density);
                        positionMap.put("y", (this.currentY - location[1]) / (double) this.density);
                        payload.put("position", positionMap);
                    }
                }
                this.nshContext.emit("end", payload);
            }
            // Hover state is cleared before animating so a later hover starts fresh; hoverIndex is
            // read below and is not cleared.
            this.hovering = false;
            this.hoverCard = -1;
            this.lastTarget = null;
            if (session == null) {
                this.resetGesture();
                return;
            }
            if (!shouldAnimate) {
                this.resetGesture();
                return;
            }
            // A drop target, or an uncancelled drag in position mode, plays the show animation.
            // Everything else animates the item back to a rectangle.
            if (targetHitTest != null || this.hasPosition && !cancelled) {
                int animIndex = this.hoverIndex;
                session.startShowAnimation(new DispatchRunnable6(this, animIndex, 9));
                return;
            }
            RectF targetRectForAnim = activeTargetRect;
            // Without a grid cell, the fallback is the touch target's visible area clipped by
            // bounds, moved into screen coordinates.
            if (targetRectForAnim == null) {
                View touchView = this.touchTarget;
                if (touchView != null && touchView.isAttachedToWindow() && touchView.getWidth() >= 1 && touchView.getHeight() >= 1) {
                    RectF fallbackRect = this.computeVisibleRect(touchView);
                    if (fallbackRect != null) {
                        touchView.getLocationOnScreen(location);
                        float left = (float) location[0] + fallbackRect.left;
                        float top = (float) location[1] + fallbackRect.top;
                        float right = (float) location[0] + fallbackRect.right;
                        float bottom = (float) location[1] + fallbackRect.bottom;
                        extraAnimRect = new RectF(left, top, right, bottom);
                    }
                }
                targetRectForAnim = extraAnimRect;
            }
            // If neither rectangle exists, the session's current target rectangle is used.
            RectF moveRect = targetRectForAnim == null ? session.getTargetRect() : targetRectForAnim;
            int animIndex = this.hoverIndex;
            session.startMoveAnimation(moveRect, new DispatchRunnable6(this, animIndex, 9));
            return;
        }
    }

    public final boolean hasTargets() {
        return this.hasPosition || !this.pendingTargets.isEmpty();
    }

    /**
     * Runs on each move while tracking. dragRect is targetRect offset by the pointer delta, e.g.
     * left 100 with a +30 move gives 130. The session gets the new rectangle before its hit test,
     * then press state, card hover and grid hover are refreshed.
     */
    public final void updateDrag() {
        SwipeActionView session = this.session;
        if (this.tracking && session != null) {
            float deltaX = this.currentX - this.startX;
            float deltaY = this.currentY - this.startY;
            float newLeft = this.targetRect.left + deltaX;
            float newTop = this.targetRect.top + deltaY;
            float newRight = this.targetRect.right + deltaX;
            float newBottom = this.targetRect.bottom + deltaY;
            this.dragRect.set(newLeft, newTop, newRight, newBottom);
            session.setTargetRect(this.dragRect);
            String hitTest = session.hitTest(this.currentX, this.currentY);
            // Haptic feedback fires only when the target changes to a non-null one, not when the
            // pointer leaves a target.
            if (!Objects.equals(hitTest, this.lastTarget)) {
                this.lastTarget = hitTest;
                if (hitTest != null && this.isAttachedToWindow()) {
                    this.performHapticFeedback(4);
                }
            }
            session.updatePressedState(this.currentX, this.currentY);
            this.updateCardHover();
            this.updateHoverGrid(this.currentX, this.currentY);
        }
    }

    /**
     * When the last target goes away mid-drag, the gesture ends as cancelled with an "end" event
     * and animates only if system animations are on; the listener is then re-evaluated, which
     * removes it.
     */
    public final void checkGestureState() {
        if (!this.hasTargets() && this.tracking) {
            this.finishGesture(true, true, HoverAreaView.isAnimationEnabled());
        }
        if (!this.hasTargets()) {
            this.cancelPendingLongPress();
        }
        this.updateTouchListener();
    }

    /**
     * Returns the view's own area in local pixels, clipped by bounds when set, or null if the clip
     * is empty or under 1 px on either side. For a 300x200 view, bounds {10, 20, 50, 40} and
     * density 2 give (20, 40, 120, 120), which is 100x80.
     */
    public final RectF computeVisibleRect(View view) {
        RectF outRect = new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
        if (this.bounds != null) {
            RectF boundsRect = new RectF(
                    this.bounds[0] * this.density, this.bounds[1] * this.density,
                    (this.bounds[0] + this.bounds[2]) * this.density,
                    (this.bounds[1] + this.bounds[3]) * this.density);
            if (!outRect.intersect(boundsRect)) {
                return null;
            }
        }
        if (outRect.width() < 1.0f || outRect.height() < 1.0f) {
            return null;
        }
        return outRect;
    }

    /**
     * Deduplicated on column alone, so a new x in the same column emits nothing; a negative column
     * sends x as JSON null.
     */
    public final void emitCardHover(float x, int column) {
        if (this.hoverCard == column) {
            return;
        }
        this.hoverCard = column;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("x", column < 0 ? JSONObject.NULL : (double) x);
        this.nshContext.emit("cardHover", map);
    }

    /**
     * frameScheduled and frameTimeNanos are reset even when no callback was posted.
     */
    public final void cancelFrameCallback() {
        if (this.frameCallback != null && this.frameScheduled) {
            Choreographer.getInstance().removeFrameCallback(this.frameCallback);
        }
        this.frameScheduled = false;
        this.frameTimeNanos = 0;
    }

    /**
     * Position mode only. Over a session target the card hover is cleared with -1. Otherwise the
     * pointer is made relative to the root view, which is the frame getGlobalVisibleRect reports
     * in. The first enabled, attached instance in the same window whose shown grandparent contains
     * the pointer resolves the column from x in dp. Which instance comes first is not defined,
     * because the weak set has no order.
     */
    public final void updateCardHover() {
        if (!this.hasPosition || this.touchTarget == null) {
            return;
        }
        SwipeActionView swipeActionView = this.session;
        if (swipeActionView != null && swipeActionView.hitTest(this.currentX, this.currentY) != null) {
            this.emitCardHover(0.0f, -1);
            return;
        }
        View hostView = this.touchTarget.getRootView();
        // The shared buffer holds the root's screen origin first and is then overwritten with the
        // grandparent's.
        int[] offsets = this.locationBuffer;
        hostView.getLocationOnScreen(offsets);
        float absoluteX = this.currentX - offsets[0];
        float absoluteY = this.currentY - offsets[1];
        for (HoverAreaView view : instances) {
            if (view.enabled && view.isAttachedToWindow() && view.getRootView() == hostView) {
                ViewParent parent = view.getParent();
                if (parent instanceof View && parent.getParent() instanceof View) {
                    View grandParent = (View) parent.getParent();
                    if (grandParent.isShown()) {
                        if (grandParent.getGlobalVisibleRect(this.visibleRect) && this.visibleRect.contains((int) absoluteX, (int) absoluteY)) {
                            grandParent.getLocationOnScreen(offsets);
                            float relativeX = (this.currentX - (float) offsets[0]) / this.density;
                            int column = view.cardResolver.columnAt(relativeX);
                            this.emitCardHover(relativeX, column);
                            return;
                        }
                    }
                }
            }
        }
        // No instance matched, so any previous card hover is cleared.
        this.emitCardHover(0.0f, -1);
    }

    /**
     * Maps a screen point to a grid cell and emits "hover" when the cell or the inside flag
     * changes. It does nothing without a layout, a session or a grid larger than 1 px.
     */
    public final void updateHoverGrid(float x, float y) {
        CornerParser layout = this.layout;
        SwipeActionView session = this.session;
        if (layout == null) {
            return;
        }
        float cellWidth = layout.cellWidth;
        float gap = layout.gap;
        float cellHeight = layout.cellHeight;
        if (session == null || this.areaWidth <= 1.0f || this.areaHeight <= 1.0f) {
            return;
        }
        float gridLeft = this.areaLeft;
        float gridTop = this.areaTop - (this.scrollView == null ? 0.0f : this.scrollView.getScrollY() - this.scrollOffset);
        // A point below the session's top edge counts as outside even when it falls within the
        // grid area.
        boolean inside = x >= gridLeft && x < this.areaWidth + gridLeft && y >= gridTop && y < this.areaHeight + gridTop && y < session.getTopY();
        float relativeX = x - gridLeft;
        float relativeY = y - gridTop;
        float stepHeight = (cellHeight + gap) * this.density;
        int maxCol = layout.columns - 1;
        float columnSpace = cellWidth * this.density;
        // The column is clamped to [0, columns-1], so points left or right of the grid map to an
        // edge column.
        int col = Math.min(maxCol, Math.max(0, (int) Math.floor(relativeX / columnSpace)));
        // The half-gap shift puts row boundaries in the middle of each gap. With cellHeight 100,
        // gap 20 and density 1 the step is 120, so relY 110 gives 120/120 = row 1 and relY 105
        // gives 115/120 = row 0.
        int row = Math.max(0, (int) Math.floor((gap * this.density / 2.0f + relativeY) / stepHeight));
        // An inside point in the 4 dp band at a cell's edge changes nothing, so the previous cell
        // stays hovered. With density 2 and cellWidth 80, column 1 spans 160..320 px but only
        // 168..312 px is accepted.
        if (inside) {
            // Inside the grid, only react once the pointer is well within a cell.
            float inset = 4.0f * this.density;
            float insetColX = col * cellWidth * this.density;
            float insetRowY = row * stepHeight;
            if (!(relativeX >= insetColX + inset) || !(relativeX <= columnSpace + insetColX - inset)
                    || !(relativeY >= insetRowY + inset) || !(relativeY <= cellHeight * this.density + insetRowY - inset)) {
                return;
            }
        }
        // A point outside the grid still records its clamped cell, with inside false.
        if (!this.hovering || this.hoverInside != inside || this.hoverCol != col || this.hoverRow != row) {
            this.hovering = true;
            this.hoverInside = inside;
            this.hoverCol = col;
            this.hoverRow = row;
            if (inside && this.isAttachedToWindow()) {
                this.performHapticFeedback(4);
            }
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("inside", inside);
            map.put("col", col);
            map.put("row", row);
            this.nshContext.emit("hover", map);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.updateTouchListener();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching ends any drag as cancelled with no "end" event and no animation, because the
        // view is leaving the window.
        this.finishGesture(true, false, false);
        this.detachTouchListener();
        this.cancelPendingLongPress();
        this.handler.removeCallbacks(this.dragRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.updateTouchListener();
        // A size change makes the stored rectangles stale, so a live drag ends as cancelled with
        // an "end" event and no animation.
        if (this.tracking) {
            this.finishGesture(true, true, false);
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than View.VISIBLE (0) ends the drag and unhooks the listener; becoming
        // visible hooks it again.
        if (visibility != 0 && this.tracking) {
            this.finishGesture(true, true, HoverAreaView.isAnimationEnabled());
        }
        if (visibility != 0) {
            this.cancelPendingLongPress();
            this.detachTouchListener();
        } else {
            this.updateTouchListener();
        }
    }
}
