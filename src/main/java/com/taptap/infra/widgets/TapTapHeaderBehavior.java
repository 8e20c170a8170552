/*
 * Extends AppBarLayout.Behavior so that, once a RecyclerView target is known, vertical drags that
 * start on the AppBarLayout are fed to that RecyclerView instead of moving the header. Each drag
 * step goes through offsetRecyclerView, which first offers it to the RecyclerView's
 * nested-scrolling parents. Lifting the finger starts a fling on a Scroller that flingRunnable, a
 * HeaderSnapRunnable, reads through the static accessors. The target comes from setTarget or
 * onNestedScrollAccepted; with none, touch handling falls back to the superclass. A new touch-down
 * or accepted nested scroll calls stopScroll and stopSnap first, so a running fling or snap is
 * cancelled before new input is handled.
 */
package com.taptap.infra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

import unnamed.ApiMarker;
import unnamed.HeaderSnapRunnable;

/**
 * 只继承AppBarLayout.Behavior
 */
@ApiMarker
public class TapTapHeaderBehavior extends AppBarLayout.Behavior {

    private static final String TAG = "TapTapHeaderBehavior";
    /**
     * OverScroller that getParentScroller places into the superclass's private scroller field;
     * stopScroll aborts it while it is still running.
     */
    private OverScroller mScroller;
    /**
     * True once the pointer has moved beyond the touch slop; cleared on ACTION_DOWN in
     * interception, ACTION_UP and ACTION_CANCEL.
     */
    private boolean mIsBeingDragged;
    /**
     * Collects motion events from a touch-down inside the header until the up or cancel that
     * recycles it.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Fling scroller for the target, recreated for each ACTION_UP fling and read by
     * HeaderSnapRunnable through getScroller.
     */
    private Scroller scroller;
    private Scroller snapScroller;
    /**
     * RecyclerView that drags on the header are forwarded to; null means the superclass handles
     * touches.
     */
    private RecyclerView view;
    private boolean canSnap = true;
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Last y of the tracked pointer, the origin of the next drag delta.
     */
    private int mLastMotionY;


    private static final int INVALID_POINTER = -1;
    /**
     * -1 means not yet read; the touch handlers load the scaled slop from ViewConfiguration on
     * first use.
     */
    private int mTouchSlop = -1;
    private GestureDetector detecotr;
    /**
     * Set by setSnapping and cleared by setNotSnapping or stopSnap; while true,
     * onNestedScrollAccepted leaves the running motion alone and onStopNestedScroll does not call
     * snap.
     */
    public boolean snaping = false;
    /**
     * Set by onNestedScrollAccepted so that onStopNestedScroll acts only once per accepted nested
     * scroll.
     */
    private boolean hasStarted = false;
    private AppBarLayout appBarLayout;

    private Runnable snapRunnable = new HeaderSnapRunnable(this, 0);
    /**
     * The runnable posted when a drag ends with ACTION_UP, to advance the fling started on
     * scroller.
     */
    private Runnable flingRunnable = new HeaderSnapRunnable(this, 1);
    private Runnable snapScrollRunnable = new HeaderSnapRunnable(this, 2);

  /**
   * Lazily creates the fling scroller from the target's Context; with no target it stays null,
   * which ACTION_UP checks before flinging.
   */
  private void ensureScroller() {
    if (scroller == null && view != null) {
      scroller = new Scroller(view.getContext());
    }
  }

  private void ensureSnapScroller() {
    if (view != null && snapScroller == null) {
      snapScroller = new Scroller(view.getContext());
    }
  }

  private void ensureVelocityTracker() {
      if (mVelocityTracker == null) {
          mVelocityTracker = VelocityTracker.obtain();
      }
  }

  /**
   * Walks up the superclasses to Material's HeaderBehavior and puts mScroller into its private
   * "scroller" field, so stopScroll can abort the parent's fling. If no such class or field
   * exists, the error is printed and mScroller stays unused.
   */
  private void getParentScroller(Context context) {
      // Runs once per instance; the no-argument constructor never calls this, so mScroller then
      // stays null and stopScroll skips it.
      if (mScroller == null) {
          mScroller = new OverScroller(context);
          try {
              Class clazz = this.getClass();
              do {
                  clazz = clazz.getSuperclass();
              } while (clazz != null && !"com.google.android.material.appbar.HeaderBehavior".equals(clazz.getCanonicalName()));//这里不检查一下是否有问题
              if (clazz != null) {
                  Field field = clazz.getDeclaredField("scroller");//拿到parent时能够避免掉混淆么？？？？
                  field.setAccessible(true);
                  field.set(this, mScroller);
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  }

  public TapTapHeaderBehavior() {
    }

    public TapTapHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    // 供 HeaderSnapRunnable 访问私有字段
    public static Scroller getScroller(TapTapHeaderBehavior behavior) {
        // Returns null after stopScroll or clearScroller until the next ACTION_UP creates a new
        // one.
        return behavior.scroller;
    }

    public static Scroller getSnapScroller(TapTapHeaderBehavior behavior) {
        return behavior.snapScroller;
    }

    public static RecyclerView getTarget(TapTapHeaderBehavior behavior) {
        return behavior.view;
    }

    public static void clearScroller(TapTapHeaderBehavior behavior) {
        // Dropping the reference lets the next ensureScroller call create a fresh Scroller.
        behavior.scroller = null;
    }

    public static void setActive(RecyclerView view) {
        ViewParent parent = view.getParent();
        ViewGroup group = null;
        // 取最外层的 CoordinatorLayout
        for (; parent != null; parent = parent.getParent()) {
            if (parent instanceof CoordinatorLayout) {
                group = (CoordinatorLayout) parent;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i);
        }
        throw null;
    }

    /**
     * Finds this behavior on a view's CoordinatorLayout params and cancels its fling and snap;
     * views without such a behavior are left alone.
     */
    public static void stopScroll(View view) {
        if (view != null && view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
            if (behavior instanceof TapTapHeaderBehavior) {
                TapTapHeaderBehavior headerBehavior = (TapTapHeaderBehavior) behavior;
                headerBehavior.stopScroll();
                headerBehavior.stopSnap();
            }
        }
    }

    public void setTarget(RecyclerView view) {
        this.view = view;
    }

    public void setCanSnap(boolean snapable) {
        canSnap = snapable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Without a target the behavior only makes sure a touch-down cancels any fling or snap,
        // then leaves interception to the superclass.
        if (this.view == null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                stopScroll();
                stopSnap();
            }
            return super.onInterceptTouchEvent(parent, child, ev);
        }

        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger.  We want to intercept this
         * motion.
         */
        final int action = ev.getAction();

        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                // Once the finger has moved more than the slop, dragging starts and the reference
                // y is reset so onTouchEvent measures from here; e.g. slop 8, down at y 100, move
                // to 109 starts a drag with mLastMotionY 109.
                if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionY = y;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                stopScroll();
                stopSnap();
                mIsBeingDragged = false;
                final int downX = (int) ev.getX();
                final int downY = (int) ev.getY();
                // A pointer is tracked only if the touch lands on the header; otherwise no new
                // pointer or tracker is set up for this gesture.
                if (parent.isPointInChildBounds(child, downX, downY)) {
                    mLastMotionY = downY;
                    mActivePointerId = ev.getPointerId(0);

                    ensureVelocityTracker();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }

        // The tracker sees each event of the gesture except ACTION_UP and ACTION_CANCEL, which
        // recycle it before this point.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }

        // Interception begins only once a drag is detected, so taps on the header still reach its
        // children.
        return mIsBeingDragged;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        Log.e(TAG, "onNestedFling: ");
        // Cancels a running snap so it does not compete with the fling handed to the superclass.
        stopSnap();
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
  public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
      Log.e(TAG, "onNestedPreFling: ");
      // As in onNestedFling, a running snap is cancelled before the superclass handles the
      // pre-fling.
      stopSnap();
      return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
  }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        throw null;
    }

    /**
     * Moves the target by a drag delta: the delta is first offered to the RecyclerView's
     * nested-scrolling parents, and only a negative remainder is scrolled on the RecyclerView
     * itself. For example dy -30 with -10 consumed by parents scrolls the list by -20, while dy 30
     * with 10 consumed scrolls nothing more. Returns true whenever a RecyclerView was given, even
     * if no nested scroll could be started.
     */
    public boolean offsetRecyclerView(RecyclerView recyclerView, int dy) {
        if (recyclerView != null) {
            int[] onNestedPrescolled = new int[2];
            int[] offsetInWindow = new int[2];
            if (recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL)) {
                recyclerView.dispatchNestedPreScroll(0, dy, onNestedPrescolled, offsetInWindow);
                int subDy = onNestedPrescolled[1];
                int needConsumeScrollDy = dy - subDy;
                if (needConsumeScrollDy < 0) {
                    recyclerView.scrollBy(0, needConsumeScrollDy);
                }
                // Ends the nested scroll started above, so each call is a self-contained start,
                // pre-scroll, stop sequence.
                recyclerView.stopNestedScroll();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        Log.e(TAG, "onNestedScrollAccepted: ");
        hasStarted = true;
        // A target that is not a RecyclerView clears the target, which sends later touches back to
        // the superclass.
        setTarget(target instanceof RecyclerView ? (RecyclerView) target : null);
        // A snap in progress is left to finish; otherwise any fling or snap is cancelled as the
        // new nested scroll begins.
        if (!snaping) {
            stopScroll();
            stopSnap();
        }
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int axes, int type) {
        Log.e(TAG, "onStartNestedScroll: ");
        // The superclass result is ignored and false returned, so this behavior declines every
        // nested scroll that CoordinatorLayout offers it.
        super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
        // 不接受嵌套滚动
        return false;
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, View target,
                                   int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Acts only after a matching onNestedScrollAccepted; hasStarted is cleared so a repeated
        // stop does nothing.
        if (hasStarted) {
            hasStarted = false;
        } else {
            return;
        }
        if (target != null) {
            ViewParent itNode = target.getParent();
            // 仅遍历父 View，不做处理
            for (; itNode != null; itNode = itNode.getParent()) {
            }
        }
        // Requests a snap only if none is already running.
        if (!snaping) {
            snap();
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Without a target all touches go to the superclass.
        if (this.view == null) {
            return super.onTouchEvent(parent, child, ev);
        }
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                stopSnap();

                final int downX = (int) ev.getX();
                final int downY = (int) ev.getY();
                // A touch-down outside the header returns false without tracking a pointer.
                if (!parent.isPointInChildBounds(child, downX, downY)) {
                    return false;
                }
                mLastMotionY = downY;
                mActivePointerId = ev.getPointerId(0);

                ensureVelocityTracker();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }
                final int y = (int) ev.getY(activePointerIndex);
                // dy is positive when the finger moves up.
                int dy = mLastMotionY - y;

                // Crossing the slop starts the drag and removes the slop from this first delta so
                // the list does not jump; e.g. slop 8, mLastMotionY 100, y 80 gives dy 20, reduced
                // to 12.
                if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (dy > 0) {
                        dy -= mTouchSlop;
                    } else {
                        dy += mTouchSlop;
                    }
                }

                if (mIsBeingDragged) {
                    mLastMotionY = y;
                    // Each drag step is forwarded to the target; the header itself is not moved
                    // here.
                    offsetRecyclerView(view, dy);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, positive when the finger moves down.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float yvel = mVelocityTracker.getYVelocity(mActivePointerId);
                    // stopScroll drops the old scroller, so ensureScroller builds a new one for
                    // this fling.
                    stopScroll();
                    ensureScroller();
                    if (scroller != null) {
                        // Flings from 0 with no real bounds, so the scroller only produces offsets
                        // for flingRunnable, which is posted on the target's next animation frame.
                        scroller.fling(0, 0, 0, (int) yvel, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        view.postOnAnimation(flingRunnable);
                    }
                }
                // $FALL-THROUGH$
            case MotionEvent.ACTION_CANCEL:
                // Reached by both up and cancel: the gesture state is reset and the tracker
                // recycled.
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        // Every other event of a tracked gesture is consumed.
        return true;
    }

    public void snap() {
    }

    public void setSnapping() {
        snaping = true;
    }

    public void setNotSnapping() {
        snaping = false;
    }

    public void stopScroll() {
        RecyclerView recyclerView = view;
        if (recyclerView != null) {
            // Stops the RecyclerView's own fling: the pending runnable is removed and its
            // OverScroller is aborted.
            // 停止 RecyclerView 自身的惯性滚动
            recyclerView.stopScroll();
        }
        // The scroller is finished and dropped, so getScroller returns null until the next fling.
        if (scroller != null) {
            scroller.forceFinished(true);
            scroller = null;
        }
        // computeScrollOffset returns true only while the parent's animation is unfinished, and
        // the abort is applied just then.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            mScroller.abortAnimation();
        }
    }

    public void stopSnap() {
        // Finishes and drops the snap scroller, then clears the snapping flag so new nested
        // scrolls and stops are handled normally.
        if (snapScroller != null) {
            snapScroller.forceFinished(true);
            snapScroller = null;
        }
        setNotSnapping();
        Log.e(TAG, "stopSnap: ");
    }

}
