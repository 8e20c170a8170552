package com.melritec.nsh;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/*
 * Global touch tracking and hit testing.
 *
 * Reports pointer geometry to nodes that listen for touch events, drives
 * press feedback for nodes without their own press handling, and keeps a
 * pending pan gate until the finger either activates or leaves it.
 */

final class TouchTracker {
    /**
     * Pan activation distance in dp, used when a gate declares neither
     * activation offset.
     */
    private static final float MIN_PAN_DISTANCE = 10f;

    public static final class Tracked {
        View view;
        int pointer;            // Android pointer id
        int id;                 // reported touch id
        int target;             // nodeId of the deepest node
        int[] path;             // listening nodes, leaf first
        float x, y;             // last position, root px
    }

    /** Next touch id handed out. */
    private static int nextId = 0;

    private final Mounter mounter;
    private final View root;
    private final ArrayList<Tracked> tracked = new ArrayList<>();

    /** A node receiving press feedback for the current stream. */
    public static final class Feedback {
        View view;
        Pressable press;
    }

    private final ArrayList<Feedback> feedback = new ArrayList<>();

    private final Matrix toView = new Matrix();
    private final float []point = new float[2];

    /** One pending pan ownership contest. */
    private View gate;
    private int gateId;             // its nodeId
    /**
     * Indices 0 and 1 hold the x and y open thresholds, 2 and 3 the x and y fail bounds; NaN marks
     * an unset one.
     */
    private float[] gateOffsets;    // its activation bounds, dp
    private int gatePointer;
    private float gateX, gateY;     // down position, px
    /** gate state, 0 contesting, 1 open, 2 none. */
    private int gateState = 2;

    public TouchTracker(Mounter mounter, View root) {
        this.mounter = mounter;
        this.root = root;
    }

    // GATE

    /**
     * Decide an open pan gate, where gate state 1 is open and state 0 is still contesting.
     */
    private int decideGate(MotionEvent event) {
        // Only a contesting gate can open, so its node id is returned just once, on the move that
        // opens it; later moves report -1.
        if (gateState != 0) return -1;
        final int index = event.findPointerIndex(gatePointer);
        if (index < 0) return -1;
        final float density = mounter.density;
        final float dx = Math.abs(event.getX(index) - gateX) / density;
        final float dy = Math.abs(event.getY(index) - gateY) / density;

        // Offsets 2 and 3 are fail bounds: going past either ends the contest for good. A NaN
        // bound never compares greater, so it never fails.
        if (dx > gateOffsets[2] || dy > gateOffsets[3]) {
            gateState = 2;
            return -1;
        }

        // Offsets 0 and 1 are the open thresholds. If only one is set, the other is NaN and never
        // compares greater, so only that axis can open the gate.
        final boolean hasSlop = !Float.isNaN(gateOffsets[0])
                || !Float.isNaN(gateOffsets[1]);
        // With neither threshold set, distance in any direction counts. For example dx 6 and dy 8
        // give exactly 10 dp, which is not over the limit, so the gate keeps contesting.
        final boolean open = hasSlop
                ? (dx > gateOffsets[0] || dy > gateOffsets[1])
                : Math.hypot(dx, dy) > MIN_PAN_DISTANCE;
        if (!open) return -1;
        gateState = 1;

        mounter.gateBlock(gate);
        return gateId;
    }

    // HIT TESTING

    /**
     * Deepest Node under a point, honouring pointerEvents and Box overflow.
     */
    private static View deepest(View view, float x, float y) {
        // pointerEvents 1 hides the view and its whole subtree, 3 skips its children, and 2 lets
        // children be hit but never the view itself.
        int pe = 0;
        if (view instanceof Box) pe = ((Box)view).pointerEvents;
        else if (view instanceof InputBox) pe = ((InputBox)view).pointerEvents;
        if (pe == 1 || view.getVisibility() != View.VISIBLE) return null;

        if (view instanceof ViewGroup && pe != 3) {
            // later children paint above, so hit them first.
            ViewGroup group = (ViewGroup)view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts from this view's frame into the child's: add the parent's scroll,
                // subtract the child's offset, then undo the child's transform. A transform that
                // cannot be inverted leaves the point untranslated.
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                float[] p = new float[]{cx, cy};
                Matrix m = child.getMatrix();
                if (!m.isIdentity()) {
                    Matrix inverse = new Matrix();
                    if (m.invert(inverse)) inverse.mapPoints(p);
                }
                if (p[0] < 0 || p[1] < 0 || p[0] >= child.getWidth()
                        || p[1] >= child.getHeight()) {
                    // outside the bounds, only an unclipped Box overflow can still be hit.

                    if (!(child instanceof Box)) continue;
                    RectF o = ((Box)child).overflow;
                    if (o == null || ((Box)child).clip
                            || !o.contains(p[0], p[1])) continue;
                }
                View hit = deepest(child, p[0], p[1]);
                if (hit != null) return hit;
            }
        }
        // Children are tested before the view's own bounds, so a child reached through Box
        // overflow can win even where this view itself would miss.
        if (pe == 2) return null;
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight())
            return null;

        // A non-Node view returns null, so the caller goes on to lower siblings and then the
        // parent.
        return (view instanceof Node) ? view : null;
    }

    /** End the pending pan gate, if any. */
    private void endGate() {
        if (gate != null) mounter.gateRelease();
        gate = null;
        gateOffsets = null;
        gateState = 2;
    }

    /**
     * The pan that may scroll under this touch, found among the touched
     * nodes.
     */
    private void findGate(Tracked tracked, float x, float y) {
        endGate();
        // The first node with pan activation, searching from the leaf toward the root, becomes the
        // gate.
        for (View v = tracked.view; v != null;) {
            if (v instanceof Node) {
                float[] b = mounter.panActivation(((Node)v).nodeId());
                if (b != null) {
                    gate = v;
                    gateId = ((Node)v).nodeId();
                    gateOffsets = b;
                    gatePointer = tracked.pointer;
                    gateX = x;
                    gateY = y;
                    gateState = 0;
                    mounter.gateWait(v);
                    break;
                }
            }
            if (v == root) break;
            ViewParent p = v.getParent();
            v = p instanceof View ? (View)p : null;
        }
    }

    /**
     * A new touch for the listening nodes under a point, or null.
     */
    private Tracked hit(float x, float y) {
        View leaf = deepest(root, x, y);
        if (leaf == null) return null;
        // every interested node on the chain, leaf first.

        final ArrayList<Integer> chain = new ArrayList<>();
        View capture = null;
        for (View v = leaf; v != null;) {
            if (v instanceof Node) {
                int node = ((Node)v).nodeId();
                // capture is the deepest Node, even when it does not itself listen.
                if (capture == null) capture = v;
                if (mounter.wants(node, Native.TOUCH)) chain.add(node);
            }
            if (v == root) break;
            ViewParent p = v.getParent();
            v = p instanceof View ? (View)p : null;
        }
        // With no listening node on the chain, the touch is not tracked at all.
        if (capture == null || chain.isEmpty()) return null;
        final Tracked t = new Tracked();
        t.view = capture;
        t.target = ((Node)capture).nodeId();
        t.path = new int[chain.size()];
        for (int i = 0; i < t.path.length; i++) t.path[i] = chain.get(i);
        return t;
    }

    // PRESS PROGRAMS

    /** Drive press feedback on the touched nodes; true while any is active. */
    private boolean observeFeedback(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelFeedback();
            for (View v = deepest(root, event.getX(), event.getY());
                 v != null;) {
                if (v instanceof Node) {
                    final int node = ((Node)v).nodeId();
                    // A node that handles its own press, or a link under the finger, stops the
                    // walk, so no ancestor shows feedback over it.
                    if (mounter.handlesPress(node)) break;
                    if (onLink(v, event)) break;
                    if (mounter.hasPressFeedback(node)) {
                        // A Box with pointerEvents 2 gets no feedback, but the walk still goes on
                        // to its parents.
                        final boolean sink = v instanceof Box
                                && ((Box)v).pointerEvents == 2;
                        if (!sink) {
                            final Feedback f = new Feedback();
                            f.view = v;
                            f.press = new Pressable(v, mounter, node,
                                    true);
                            feedback.add(f);
                        }
                    }
                }
                if (v == root) break;
                ViewParent p = v.getParent();
                v = p instanceof View ? (View)p : null;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_CANCEL) {
            cancelFeedback();
            return false;
        }
        // Taken before the loop, so a stream dropped on this event still counts as responding.
        final boolean responded = !feedback.isEmpty();
        // Walking backwards lets remove(i) run without skipping entries.
        for (int i = feedback.size() - 1; i >= 0; i--) {
            final Feedback f = feedback.get(i);
            // offsetLocation changes the event it is given, so each node gets its own copy.
            final MotionEvent copy = MotionEvent.obtain(event);
            if (toView(f.view, copy)) {
                f.press.onTouchEvent(copy);
            } else {
                copy.setAction(MotionEvent.ACTION_CANCEL);
                f.press.onTouchEvent(copy);
                feedback.remove(i);
            }
            copy.recycle();
        }
        if (action == MotionEvent.ACTION_UP) feedback.clear();
        return responded;
    }

    /** A tap on a link, so press feedback stays out of its way. */
    private boolean onLink(View view, MotionEvent event) {
        if (!(view instanceof TextBox)
                || !((TextBox)view).hasLinks()) return false;
        final MotionEvent copy = MotionEvent.obtain(event);
        final boolean inside = toView(view, copy)
                && ((TextBox)view).linkAt(copy.getX(), copy.getY()) >= 0;
        copy.recycle();
        return inside;
    }

    /** cancel any open press stream. */
    public void cancelFeedback() {
        if (feedback.isEmpty()) return;
        // A synthetic cancel at 0,0; the down time is 0 because only the action matters here.
        final MotionEvent cancel = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        for (Feedback f : feedback) f.press.onTouchEvent(cancel);
        cancel.recycle();
        feedback.clear();
    }

    // DISPATCH

    /** Report a touch phase to the mounter. gate, an opened gate's node id, or -1 none. */
    private void report(int phase, int[] ids, boolean include, int gate) {
        final int count = tracked.size();
        final int[] pointer = new int[count], target = new int[count];
        final int[] pathCounts = new int[count];
        final boolean[] changed = new boolean[count];
        final float[] window = new float[count * 4];
        final float density = mounter.density;
        final int[] ours = new int[2], theirs = new int[2];
        root.getLocationInWindow(ours);
        for (int i = 0; i < count; i++) {
            final Tracked t = tracked.get(i);
            pointer[i] = t.id;
            target[i] = t.target;
            for (int id : ids) changed[i] |= id == t.id;

            // Paths go out only for the touches named in ids and only when include is set, so
            // other entries add 0. For example, with two touches where only the second changed and
            // has a 3-node path, pathCounts is {0, 3} and path has length 3.
            if (include && changed[i]) { pathCounts[i] = t.path.length; }

            t.view.getLocationInWindow(theirs);
            window[i * 4] = t.x / density;
            window[i * 4 + 1] = t.y / density;
            // position relative to the target view.

            window[i * 4 + 2] = (t.x + ours[0] - theirs[0]) / density;
            window[i * 4 + 3] = (t.y + ours[1] - theirs[1]) / density;
        }
        int pathLength = 0;
        for (int v : pathCounts) pathLength += v;
        final int[] path = new int[pathLength];
        int filled = 0;
        for (int i = 0; i < count; i++) {
            if (pathCounts[i] == 0) continue;
            System.arraycopy(tracked.get(i).path, 0, path, filled,
                    pathCounts[i]);
            filled += pathCounts[i];
        }
        mounter.touches(phase, pointer, target, pathCounts, path, window,
                changed, SystemClock.uptimeMillis(), gate);
    }

    /** Walk from a view up to the root, building the view to root matrix. */
    private boolean toRoot(View view, Matrix into) {
        // Recursing first makes the parent's part outermost, so the matrix maps view-local points
        // to root coordinates. It returns false when the chain leaves the view tree before
        // reaching the root.
        if (view == root) return true;
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) return false;
        View p = (View)parent;
        if (!toRoot(p, into)) return false;
        into.preTranslate(view.getLeft() - p.getScrollX(),
                view.getTop() - p.getScrollY());
        if (!view.getMatrix().isIdentity()) into.preConcat(view.getMatrix());
        return true;
    }

    /** Map a copy of the event from root coordinates into a leaf's frame. */
    private boolean toView(View leaf, MotionEvent event) {
        toView.reset();
        if (!toRoot(leaf, toView) || !toView.invert(toView)) return false;
        point[0] = event.getX();
        point[1] = event.getY();
        toView.mapPoints(point);
        // The shift comes from the primary pointer only, so other pointers are moved by the same
        // offset and are not mapped exactly under scale or rotation.
        event.offsetLocation(point[0] - event.getX(), point[1] - event.getY());
        return true;
    }

    /** Refresh the stored positions from an event's current pointers. */
    private boolean update(MotionEvent event) {
        boolean moved = false;
        for (Tracked t : tracked) {
            final int index = event.findPointerIndex(t.pointer);
            if (index < 0) continue;
            float x = event.getX(index), y = event.getY(index);
            moved |= x != t.x || y != t.y;
            t.x = x;
            t.y = y;
        }
        return moved;
    }

    // API

    /** Cancel every open stream and any open gate. */
    public void cancelAll() {
        cancelFeedback();
        if (tracked.isEmpty()) return;
        final int[] ids = new int[tracked.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = tracked.get(i).id;
        // Every open touch is reported as cancelled before the list is cleared.
        report(3, ids, false, -1);
        tracked.clear();
        endGate();
    }

    /**
     * Feed every event; true when a down started a tracked touch or press feedback.
     */
    public boolean onTouch(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean open = observeFeedback(event);
        if (action == MotionEvent.ACTION_DOWN) {
            // A new stream drops touches left over from one that never ended.
            tracked.clear();
            mounter.touchDown(event.getRawX(), event.getRawY());
        }
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (mounter.touchListeners != 0) {
                final int i = event.getActionIndex();
                final Tracked t = hit(event.getX(i), event.getY(i));
                if (t != null) {
                    t.pointer = event.getPointerId(i);
                    // Ids are shared by every tracker and never reset.
                    t.id = nextId++;
                    tracked.add(t);

                    // Only the first finger can start a gate.
                    if (action == MotionEvent.ACTION_DOWN)
                        findGate(t, event.getX(i), event.getY(i));
                    // Fills in the new touch's position before it is reported.
                    update(event);
                    report(0, new int[]{t.id}, true, -1);
                    open = true;
                }
            }
            return open;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (tracked.isEmpty() || !update(event)) return false;
            final int[] ids = new int[tracked.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = tracked.get(i).id;
            report(1, ids, false, decideGate(event));
        } else if (action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP) {
            final int idx = event.getActionIndex();
            final int pointer = event.getPointerId(idx);
            for (int i = 0; i < tracked.size(); i++) {
                final Tracked t = tracked.get(i);
                if (t.pointer != pointer) continue;
                // Records the lifted pointer's final position before the up is reported.
                update(event);
                report(2, new int[]{t.id}, false, -1);
                tracked.remove(i);
                break;
            }
            // the gate ends with the last touch or with its own pointer.

            if (tracked.isEmpty()) endGate();
            else if (pointer == gatePointer) endGate();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelAll();
        }
        return false;
    }
}
