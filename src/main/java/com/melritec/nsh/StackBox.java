package com.melritec.nsh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation stack (a `stack` node): its children are screens, the last one on top. Back,
 * from the key, the predictive gesture or a host-driven run, drags the top screen aside to show
 * the one under it; only a completed back reaches the app, which then pops the screen in a patch.
 */
@SuppressLint("ViewConstructor")
final class StackBox extends Box {
    /** One screen of a stack. */
    static final class ScreenBox extends Box {
        ScreenBox(Context context, Mounter mounter, int id) {
            super(context, mounter, id);
        }
    }

    /** Ends a back drag: slides the leaving screens off, or back into place. */
    static final class Leaving extends AnimatorListenerAdapter {
        private final StackBox stack;
        private final List<View> leaving;

        Leaving(StackBox stack, List<View> leaving) {
            this.stack = stack;
            this.leaving = leaving;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            stack.post(() -> finishLeaving(this, leaving));
        }

        /** The screens under the top are hidden again once it covers them. */
        static void hideBoth(ScreenBox first, ScreenBox second) {
            if (first != null) first.setVisibility(View.INVISIBLE);
            if (second != null) second.setVisibility(View.INVISIBLE);
        }

        /** The drag has settled: a screen that went back stays aside until the app pops it. */
        static void finishLeaving(Leaving done, List<View> leaving) {
            StackBox stack = done.stack;
            stack.settling = null;
            for (View view : leaving) if (view.getTranslationX() == 0f) view.setTranslationX(0f);
            stack.coverUnder();
        }
    }

    /** Whether the app lets a swipe go back (the gestureEnabled prop). */
    boolean swipes = true;
    private long run;
    private boolean dragging, committing;
    private ValueAnimator settling;

    StackBox(Context context, Mounter mounter, int id) {
        super(context, mounter, id);
        setClip(true);
    }

    int screens() {
        return getChildCount();
    }

    private ScreenBox top(int below) {
        int index = getChildCount() - 1 - below;
        View view = index >= 0 ? getChildAt(index) : null;
        return view instanceof ScreenBox ? (ScreenBox) view : null;
    }

    /** After the top screen changed: only the two top screens stay visible. */
    void coverUnder() {
        for (int i = 0; i < getChildCount(); i++) {
            View screen = getChildAt(i);
            screen.setVisibility(i >= getChildCount() - 2 || dragging ? View.VISIBLE : View.INVISIBLE);
        }
    }

    boolean canSwipe() {
        return swipes && getChildCount() > 1 && settling == null && isShown();
    }

    boolean hostBackEligible() {
        return canSwipe() && !dragging;
    }

    // SYSTEM GESTURE (predictive back, API 34)

    void backStarted() {
        if (!canSwipe()) return;
        dragging = true;
        committing = false;
        ScreenBox under = top(1);
        if (under != null) under.setVisibility(View.VISIBLE);
    }

    void backProgressed(float fraction) {
        if (dragging) drag(fraction);
    }

    void backCancelled() {
        if (dragging) settle(false);
    }

    // HOST-DRIVEN RUN (NshBackView.Session)

    long beginHostBack(float excess, float velocity) {
        if (!hostBackEligible()) return 0L;
        backStarted();
        run++;
        if (run == 0L) run = 1L;
        return run;
    }

    boolean updateHostBack(long token, float fraction) {
        if (token != run || !dragging || committing) return false;
        drag(fraction);
        return true;
    }

    boolean updateHostBackCommit(long token, float fraction) {
        if (token != run || !dragging) return false;
        committing = true;
        drag(fraction);
        return true;
    }

    boolean finishHostBack(long token, boolean commit) {
        if (token != run || !dragging) return false;
        run++;
        settle(commit);
        return true;
    }

    private void drag(float fraction) {
        ScreenBox top = top(0);
        if (top == null) return;
        float clamped = Math.max(0f, Math.min(1f, fraction));
        top.setTranslationX(clamped * getWidth());
        ScreenBox under = top(1);
        // The screen under moves in from a third to the left, as the platform's does.
        if (under != null) under.setTranslationX((clamped - 1f) * getWidth() / 3f);
    }

    /** Slides the top screen off (going back, which the app hears) or back into place. */
    private void settle(boolean back) {
        dragging = false;
        committing = false;
        ScreenBox top = top(0);
        ScreenBox under = top(1);
        if (top == null) return;
        List<View> moving = new ArrayList<>();
        moving.add(top);
        if (under != null) moving.add(under);
        float from = top.getTranslationX() / Math.max(1, getWidth());
        float to = back ? 1f : 0f;
        settling = ValueAnimator.ofFloat(from, to);
        settling.setDuration(ValueAnimator.areAnimatorsEnabled() ? 200 : 0);
        settling.addUpdateListener(animation -> drag((Float) animation.getAnimatedValue()));
        settling.addListener(new Leaving(this, moving));
        if (!back && under != null) {
            settling.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) { under.setTranslationX(0f); }
            });
        }
        settling.start();
        if (back) mounter.event(id, Native.BACK_GESTURE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setTranslationX(0f);
        coverUnder();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        ScreenBox top = top(0);
        if (top != null) top.setTranslationX(0f);
        coverUnder();
    }

    void cancelAnimations() {
        if (settling != null) settling.cancel();
        settling = null;
        dragging = false;
    }
}
