package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

public final class FlingRunner implements Runnable {

    public final RecyclerView recyclerView;

    public Interpolator interpolator;

    public boolean inRunLoop;

    /**
     * Set during run when another frame is needed; the end of run checks it to repost instead of
     * going idle.
     */
    public boolean rescheduleRequested;

    public OverScroller scroller;

    /**
     * Scroller position seen by the previous run; dx and dy are the differences from these two
     * values.
     */
    public int lastX;

    public int lastY;

    public FlingRunner(RecyclerView recyclerview) {
        super();
        recyclerView = recyclerview;
        QuinticEaseOutInterpolator quintic = (QuinticEaseOutInterpolator) RecyclerView.z0;
        interpolator = quintic;
        inRunLoop = false;
        rescheduleRequested = false;
        scroller = new OverScroller(recyclerview.getContext(), quintic);
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecyclerView view = recyclerView;
        // consumed, preScrollConsumed and postScrollConsumed are all the same q0 array, so each
        // step's reset clears the previous step's numbers.
        int[] consumed = view.q0;
        // With no m set, the runner removes its queued callbacks and stops the scroller without
        // touching the scroll state.
        if (view.m == null) {
            view.removeCallbacks(this);
            scroller.abortAnimation();
            return;
        }
        rescheduleRequested = false;
        inRunLoop = true;
        view.k();
        OverScroller overScroller = scroller;
        if (overScroller.computeScrollOffset()) {
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            int dx = currX - lastX;
            int dy = currY - lastY;
            lastX = currX;
            lastY = currY;
            int[] preScrollConsumed = view.q0;
            preScrollConsumed[0] = 0;
            preScrollConsumed[1] = 0;
            // Only when p returns true are the amounts written to q0 taken off dx and dy.
            if (view.p(dx, dy, preScrollConsumed, (int[]) null, 1)) {
                dx -= consumed[0];
                dy -= consumed[1];
            }
            // Over-scroll mode 2 is View.OVER_SCROLL_NEVER, in which case j is skipped.
            if (view.getOverScrollMode() != 2) {
                view.j(dx, dy);
            }
            int consumedX;
            int consumedY;
            if (view.l != null) {
                consumed[0] = 0;
                consumed[1] = 0;
                view.W(dx, dy, consumed);
                consumedX = consumed[0];
                consumedY = consumed[1];
                dx -= consumedX;
                dy -= consumedY;
                view.m.getClass();
            } else {
                consumedX = 0;
                consumedY = 0;
            }
            if (!view.o.isEmpty()) {
                view.invalidate();
            }
            int[] postScrollConsumed = view.q0;
            postScrollConsumed[0] = 0;
            postScrollConsumed[1] = 0;
            view.q(consumedX, consumedY, dx, dy, null, 1, postScrollConsumed);
            // After q, whatever q0 holds is subtracted; a nonzero leftover on an axis counts as
            // that axis being done in doneScrolling.
            int unconsumedX = dx - consumed[0];
            int unconsumedY = dy - consumed[1];
            if (consumedX != 0 || consumedY != 0) {
                view.r(consumedX, consumedY);
            }
            if (!RecyclerView.c(view)) {
                view.invalidate();
            }
            boolean finishedX = overScroller.getCurrX() == overScroller.getFinalX();
            boolean finishedY = overScroller.getCurrY() == overScroller.getFinalY();
            // Example: X has reached getFinalX and Y still has 3 unconsumed pixels, so both axis
            // tests hold and the fling ends even though the scroller is not finished.
            boolean doneScrolling = overScroller.isFinished()
                    || ((finishedX || unconsumedX != 0) && (finishedY || unconsumedY != 0));
            view.m.getClass();
            if (doneScrolling) {
                if (view.getOverScrollMode() != 2) {
                    int currVelocity = (int) overScroller.getCurrVelocity();
                    // Only the sign of each axis's leftover is kept. With currVelocity 1200,
                    // unconsumedX 0 and unconsumedY -5, X gets 0 and Y gets -1200, so only H
                    // receives onAbsorb(1200), and only if H.isFinished().
                    int velocityX = unconsumedX < 0 ? -currVelocity : unconsumedX > 0 ? currVelocity : 0;
                    if (unconsumedY < 0) {
                        currVelocity = -currVelocity;
                    } else if (unconsumedY <= 0) {
                        currVelocity = 0;
                    }
                    if (velocityX < 0) {
                        view.t();
                        if (view.G.isFinished()) {
                            view.G.onAbsorb(-velocityX);
                        }
                    } else if (velocityX > 0) {
                        view.u();
                        if (view.I.isFinished()) {
                            view.I.onAbsorb(velocityX);
                        }
                    }
                    if (currVelocity < 0) {
                        view.v();
                        if (view.H.isFinished()) {
                            view.H.onAbsorb(-currVelocity);
                        }
                    } else if (currVelocity > 0) {
                        view.s();
                        if (view.J.isFinished()) {
                            view.J.onAbsorb(currVelocity);
                        }
                    }
                    if (velocityX != 0 || currVelocity != 0) {
                        WeakHashMap viewMap = ViewCompat.a;
                        view.postInvalidateOnAnimation();
                    }
                }
                PrefetchBuffer prefetchBuffer = view.d0;
                int[] elements = (int[]) prefetchBuffer.elements;
                if (elements != null) {
                    Arrays.fill(elements, -1);
                }
                prefetchBuffer.mask = 0;
            } else {
                // inRunLoop is true throughout run, so this only flags the repost and leaves the
                // posting to the end of run.
                if (inRunLoop) {
                    rescheduleRequested = true;
                } else {
                    view.removeCallbacks(this);
                    WeakHashMap viewMap = ViewCompat.a;
                    view.postOnAnimation(this);
                }
                androidx.recyclerview.widget.a prefetcher = view.c0;
                if (prefetcher != null) {
                    prefetcher.a(view, consumedX, consumedY);
                }
            }
        }
        view.m.getClass();
        inRunLoop = false;
        // Without a repost request the view goes to scroll state 0 and a0(1) is called; with one,
        // any queued copy is removed before posting, so only one stays pending.
        if (!rescheduleRequested) {
            view.setScrollState(0);
            view.a0(1);
        } else {
            view.removeCallbacks(this);
            WeakHashMap viewMap = ViewCompat.a;
            view.postOnAnimation(this);
        }
    }
}
