/*
 * Draws a fast-scroll track and thumb over a RecyclerView, one pair for each axis, and keeps a
 * small state machine for their display. setState moves between states 0, 1 and 2: entering 2
 * shows the pressed thumb, and leaving 2 or setting 1 posts hideRunnable after a delay.
 * startAnimation runs showHideAnimator toward 1. onDrawOver records the view size first; once the
 * size is stable and animationState is non-zero, it paints each bar flagged visible at the thumb
 * positions held in fields. computeScrollOffset turns a pointer move into a thumb offset bounded
 * by the track.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class FastScrollerItemDecoration extends LegacyItemDecoration {
    /**
     * The vertical thumb drawable gets the pressed set on entering state 2 and this empty set on
     * leaving it.
     */
    public static final int[] EMPTY_STATE_SET = new int[0];
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public int animationState;
    public final StateListDrawable horizontalThumbDrawable;
    public final Drawable horizontalTrackDrawable;
    public int horizontalThumbCenterY;
    public int horizontalThumbHeight;
    public final int horizontalThumbSize;
    public final int horizontalTrackHeight;
    public final TaskRunnable3 hideRunnable;
    public final int minimumEdgeLength;
    public int pendingScrollState;
    public float scrollProgress;
    public final int[] scrollRangeIn;
    public final int[] scrollRangeOut;
    public int scrollState;
    public RecyclerView recyclerView;
    public final ValueAnimator showHideAnimator;
    public float touchOffset;
    public final StateListDrawable verticalThumbDrawable;
    public final Drawable verticalTrackDrawable;
    public int verticalThumbCenterX;
    public final int verticalThumbSize;
    public int verticalThumbWidth;
    public final int verticalTrackWidth;
    public final int edgeOffset;
    public int recyclerViewWidth = 0;
    public int recyclerViewHeight = 0;
    public boolean verticalThumbVisible = false;
    public boolean horizontalThumbVisible = false;

    /**
     * Scales the move from f to f2 by (i - i3) over the span iArr[1] - iArr[0], and keeps the
     * result only if i2 plus it stays within [0, i - i3). For example, f=100, f2=150, iArr
     * {0,200}, i=1000, i3=200 gives 50/200*800 = 200; from i2=300 the position 500 is accepted,
     * but from i2=700 it would be 900, so 0 is returned. A zero span returns 0 before dividing.
     */
    public static int computeScrollOffset(float f, float f2, int[] iArr, int i, int i2, int i3) {
        int i4 = i - i3;
        int i5 = iArr[1] - iArr[0];
        if (i5 == 0) {
            return 0;
        }
        int i6 = (int) (((f2 - f) / ((float) i5)) * i4);
        int i7 = i2 + i6;
        if (i7 < i4 && i7 >= 0) {
            return i6;
        }
        return 0;
    }

    public FastScrollerItemDecoration(RecyclerView recyclerView, StateListDrawable stateListDrawable, Drawable drawable, StateListDrawable stateListDrawable2, Drawable drawable2, int i, int i2, int i3) {
        this.scrollRangeOut = new int[2];
        this.scrollRangeIn = new int[2];
        // Starts at 0; startAnimation later reruns it from its current animated value up to 1.
        this.showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animationState = 0;
        this.hideRunnable = new TaskRunnable3(this, 8);
        final ScrollDirtyListener scrollDirtyListener = new ScrollDirtyListener(this);
        this.scrollState = 0;
        this.pendingScrollState = 0;
        this.verticalThumbDrawable = stateListDrawable;
        this.verticalTrackDrawable = drawable;
        this.horizontalThumbDrawable = stateListDrawable2;
        this.horizontalTrackDrawable = drawable2;
        // Each size is at least i, so a smaller intrinsic width is raised to i.
        this.verticalThumbSize = Math.max(i, stateListDrawable.getIntrinsicWidth());
        this.verticalTrackWidth = Math.max(i, drawable.getIntrinsicWidth());
        this.horizontalThumbSize = Math.max(i, stateListDrawable2.getIntrinsicWidth());
        this.horizontalTrackHeight = Math.max(i, drawable2.getIntrinsicWidth());
        this.minimumEdgeLength = i2;
        this.edgeOffset = i3;
        // Only the vertical thumb and track are set to full alpha here.
        stateListDrawable.setAlpha(255);
        drawable.setAlpha(255);
        this.showHideAnimator.addListener(new ScrollbarAnimatorListener(this));
        this.showHideAnimator.addUpdateListener(new MultiAnimatorUpdateListener(this, 1));
        RecyclerView recyclerView2 = this.recyclerView;
        // Attaching happens only when the given view differs from the stored one, so the same view
        // is never registered twice by this path.
        if (recyclerView2 != recyclerView) {
            if (recyclerView2 != null) {
                ArrayList arrayList = recyclerView2.o;
                androidx.recyclerview.widget.e eVar = recyclerView2.m;
                if (eVar != null) {
                    eVar.b("Cannot remove item decoration during a scroll  or layout");
                }
                boolean z = false;
                arrayList.remove(this);
                if (arrayList.isEmpty()) {
                    int overScrollMode = recyclerView2.getOverScrollMode();
                    z = true;
                    if (overScrollMode != 2) {
                        z = false;
                    }
                    recyclerView2.setWillNotDraw(z);
                }
                recyclerView2.K();
                recyclerView2.requestLayout();
                this.recyclerView.p.remove(this);
                RecyclerView recyclerView3 = this.recyclerView;
                if (recyclerView3.q == this) {
                    recyclerView3.q = null;
                }
                ArrayList arrayList2 = this.recyclerView.g0;
                if (arrayList2 != null) {
                    arrayList2.remove(scrollDirtyListener);
                }
                this.recyclerView.removeCallbacks(this.hideRunnable);
            }
            this.recyclerView = recyclerView;
            recyclerView.f(this);
            this.recyclerView.p.add(this);
            RecyclerView recyclerView4 = this.recyclerView;
            // Creates the g0 list on first use before adding scrollDirtyListener to it.
            if (recyclerView4.g0 == null) {
                recyclerView4.g0 = new ArrayList();
            }
            recyclerView4.g0.add(scrollDirtyListener);
        }
    }

    /**
     * A point hits when its y is at least recyclerViewHeight - horizontalThumbSize and its x lies
     * within verticalThumbWidth/2 of verticalThumbCenterX, both ends inclusive. Integer halving
     * means a width of 9 spans 4 on each side.
     */
    public final boolean isPointOnVerticalThumb(float f, float f2) {
        int i = this.recyclerViewHeight;
        int i2 = this.horizontalThumbSize;
        if (f2 < i - i2) {
            return false;
        }
        int i3 = this.verticalThumbCenterX;
        int i4 = this.verticalThumbWidth;
        return f >= ((float) (i3 - (i4 / 2))) && f <= ((float) ((i4 / 2) + i3));
    }

    public final boolean isPointOnHorizontalThumb(float f, float f2) {
        WeakHashMap weakHashMap = x84.a;
        // Layout direction 1 is RTL, where x must be within verticalThumbSize of the left edge;
        // otherwise it must be within that distance of the right edge. y must then lie within
        // horizontalThumbHeight/2 of horizontalThumbCenterY.
        int layoutDirection = this.recyclerView.getLayoutDirection();
        if (layoutDirection == 1) {
            if (f > this.verticalThumbSize) {
                return false;
            }
        } else {
            if (f < this.recyclerViewWidth - this.verticalThumbSize) {
                return false;
            }
        }
        int i2 = this.horizontalThumbCenterY;
        int i3 = this.horizontalThumbHeight;
        return f2 >= ((float) (i2 - (i3 / 2))) && f2 <= ((float) ((i3 / 2) + i2));
    }

    /**
     * The old scrollState is compared throughout and overwritten only at the end. Going to 0 only
     * invalidates, while 1 and 2 call startAnimation. Leaving 2 clears the pressed look and posts
     * hideRunnable after 1200 ms; otherwise setting 1 posts it after 1500 ms. Each post removes
     * the pending one first, so at most one is queued from here.
     */
    public final void setState(int i) {
        RecyclerView recyclerView = this.recyclerView;
        TaskRunnable3 taskRunnable3 = this.hideRunnable;
        StateListDrawable stateListDrawable = this.verticalThumbDrawable;
        if (i == 2 && this.scrollState != 2) {
            stateListDrawable.setState(PRESSED_STATE_SET);
            recyclerView.removeCallbacks(taskRunnable3);
        }
        if (i == 0) {
            recyclerView.invalidate();
        } else {
            startAnimation();
        }
        if (this.scrollState == 2 && i != 2) {
            stateListDrawable.setState(EMPTY_STATE_SET);
            recyclerView.removeCallbacks(taskRunnable3);
            recyclerView.postDelayed(taskRunnable3, 1200L);
        } else if (i == 1) {
            recyclerView.removeCallbacks(taskRunnable3);
            recyclerView.postDelayed(taskRunnable3, 1500L);
        }
        this.scrollState = i;
    }

    public final void startAnimation() {
        // Runs only from animationState 0 or 3, and 3 cancels the animator first; any other state
        // returns untouched. Because the restart begins at the current animated value rather than
        // 0, an interrupted animation continues without a jump.
        int i = this.animationState;
        ValueAnimator valueAnimator = this.showHideAnimator;
        if (i != 0) {
            if (i != 3) {
                return;
            } else {
                valueAnimator.cancel();
            }
        }
        this.animationState = 1;
        valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 1.0f);
        valueAnimator.setDuration(500L);
        valueAnimator.setStartDelay(0L);
        valueAnimator.start();
    }

    @Override // unnamed.LegacyItemDecoration
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerViewState recyclerViewState) {
        int i = this.recyclerViewWidth;
        RecyclerView recyclerView2 = this.recyclerView;
        int width = recyclerView2.getWidth();
        int height = recyclerView2.getHeight();
        // After a size change, only the new size is recorded and setState(0) invalidates, so
        // drawing resumes on the next frame at a stable size.
        if (i != width || this.recyclerViewHeight != height) {
            this.recyclerViewWidth = recyclerView2.getWidth();
            this.recyclerViewHeight = recyclerView2.getHeight();
            setState(0);
            return;
        }
        if (this.animationState != 0) {
            if (this.verticalThumbVisible) {
                // The vertical thumb is verticalThumbSize wide and horizontalThumbHeight tall,
                // with its top at horizontalThumbCenterY minus half that height; the track spans
                // the full height.
                int i2 = this.recyclerViewWidth;
                int i3 = this.verticalThumbSize;
                int i4 = i2 - i3;
                int i5 = this.horizontalThumbCenterY;
                int i6 = this.horizontalThumbHeight;
                int i7 = i5 - (i6 / 2);
                StateListDrawable stateListDrawable = this.verticalThumbDrawable;
                stateListDrawable.setBounds(0, 0, i3, i6);
                int i8 = this.verticalTrackWidth;
                int i9 = this.recyclerViewHeight;
                Drawable drawable = this.verticalTrackDrawable;
                drawable.setBounds(0, 0, i8, i9);
                WeakHashMap weakHashMap = x84.a;
                // In RTL the track stays at x=0, and the thumb is mirrored by translating by its
                // width and scaling x by -1. The scale and translation are undone in reverse
                // order, so the canvas is back at its start before the horizontal bar is drawn.
                if (recyclerView2.getLayoutDirection() == 1) {
                    drawable.draw(canvas);
                    canvas.translate(i3, i7);
                    canvas.scale(-1.0f, 1.0f);
                    stateListDrawable.draw(canvas);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate(-i3, -i7);
                } else {
                    // In LTR both are shifted to the right edge (width minus verticalThumbSize),
                    // and one combined translate undoes both shifts.
                    canvas.translate(i4, 0.0f);
                    drawable.draw(canvas);
                    canvas.translate(0.0f, i7);
                    stateListDrawable.draw(canvas);
                    canvas.translate(-i4, -i7);
                }
            }
            if (this.horizontalThumbVisible) {
                // The horizontal bar sits at recyclerViewHeight - horizontalThumbSize, with a
                // full-width track and the thumb starting at verticalThumbCenterX minus half of
                // verticalThumbWidth. The final translate undoes both shifts.
                int i10 = this.recyclerViewHeight;
                int i11 = this.horizontalThumbSize;
                int i12 = i10 - i11;
                int i13 = this.verticalThumbCenterX;
                int i14 = this.verticalThumbWidth;
                int i15 = i13 - (i14 / 2);
                StateListDrawable stateListDrawable2 = this.horizontalThumbDrawable;
                stateListDrawable2.setBounds(0, 0, i14, i11);
                int i16 = this.recyclerViewWidth;
                int i17 = this.horizontalTrackHeight;
                Drawable drawable2 = this.horizontalTrackDrawable;
                drawable2.setBounds(0, 0, i16, i17);
                canvas.translate(0.0f, i12);
                drawable2.draw(canvas);
                canvas.translate(i15, 0.0f);
                stateListDrawable2.draw(canvas);
                canvas.translate(-i15, -i12);
            }
        }
    }
}
