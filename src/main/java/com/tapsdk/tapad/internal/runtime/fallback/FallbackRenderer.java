/*
 * Builds and tears down a full-screen view inside a host container for one slot: a gradient page
 * with a centred image and a close button that stays dimmed until a delay passes. render and clear
 * must run on the main thread. A generation counter is bumped by each clear and each render, and
 * every posted runnable and listener captures its value, so callbacks from an older view are
 * ignored. Close clicks and back-key releases are forwarded as postClose to the RenderCallback's
 * session.
 */
package com.tapsdk.tapad.internal.runtime.fallback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.R;

/**
 * Owns the Android view for a single slot.
 */
public final class FallbackRenderer {
    public final ViewGroup container;
    public RenderCallback listener;
    public Runnable autoHideTask;
    public FrameLayout root;
    public ImageView image;
    public TextView closeButton;
    public boolean closeVisible;
    /**
     * A render raises this twice, once inside clear and once after it. For example, starting from
     * 0 a render leaves 2, the next clear makes it 3, and a reveal task captured with 2 then does
     * nothing.
     */
    public int generation;

    public FallbackRenderer(ViewGroup container) {
        if (container == null) {
            throw new IllegalArgumentException("missing fallback container");
        }
        this.container = container;
    }

    public final void render(int closeDelayMs, RenderCallback listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("fallback renderer must run on the main thread");
        }
        if (closeDelayMs < 0) {
            throw new IllegalArgumentException("invalid fallback render input");
        }
        // Tears down any previous view first, so render can be called repeatedly on the same
        // container without stacking subtrees.
        clear();
        this.listener = listener;
        final int currentGeneration = ++generation;
        Context context = container.getContext();
        root = new FrameLayout(context);
        GradientDrawable backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{0xFF151923, 0xFF222A38, 0xFF10131A}
        );
        root.setBackground(backgroundDrawable);
        root.setFitsSystemWindows(true);
        // The root must be focusable for its OnKeyListener to receive the back key; requestFocus
        // at the end of render asks for focus once the root is attached.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setContentDescription("内容页面");
        root.setOnKeyListener((view, keyCode, event) -> FallbackRenderer.this.handleKey(currentGeneration, view, keyCode, event));

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(R.drawable.tapad_bubble_default);
        image.setContentDescription("内容图片");
        int imageSize = dp(context, 176f);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                imageSize,
                imageSize,
                Gravity.CENTER
        );
        root.addView(image, imageParams);
        buildCloseButton(context, closeDelayMs, currentGeneration);

        container.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        root.requestFocus();
    }

    /** Removes pending callbacks and listeners and detaches the current subtree. */
    public final void clear() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("fallback renderer must run on the main thread");
        }
        // Bumped before anything else, so listeners and posted tasks created for the old view fail
        // their generation check even if they are already queued.
        generation++;
        closeVisible = false;
        if (root != null && autoHideTask != null) {
            root.removeCallbacks(autoHideTask);
        }
        autoHideTask = null;
        if (image != null) {
            image.setImageDrawable(null);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        // The key listener is removed before the root is detached, so the removed view cannot call
        // back into this renderer.
        if (root != null) {
            root.setOnKeyListener(null);
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
            root.removeAllViews();
        }
        root = null;
        image = null;
        closeButton = null;
        listener = null;
    }

    public final void buildCloseButton(Context context, int closeDelayMs, int currentGeneration) {
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setContentDescription("关闭页面");
        closeButton.setClickable(true);
        GradientDrawable closeBackground = new GradientDrawable();
        closeBackground.setShape(GradientDrawable.OVAL);
        closeBackground.setColor(0x99000000);
        closeButton.setBackground(closeBackground);
        // A delay of 0 activates the button at once and posts no task; any positive delay shows it
        // at half alpha and posts the reveal on the root.
        closeVisible = closeDelayMs == 0;
        closeButton.setAlpha(closeVisible ? 1f : 0.5f);
        closeButton.setOnClickListener(view -> handleCloseClick(currentGeneration, view));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dp(context, 44f),
                dp(context, 44f),
                Gravity.TOP | Gravity.END
        );
        params.topMargin = dp(context, 16f);
        params.rightMargin = dp(context, 16f);
        root.addView(closeButton, params);
        if (!closeVisible) {
            // The close button starts dimmed and becomes active after the delay.
            autoHideTask = () -> revealCloseButton(currentGeneration);
            root.postDelayed(autoHideTask, closeDelayMs);
        }
    }

    public final void revealCloseButton(int currentGeneration) {
        // Skips the reveal if the view was cleared or re-rendered after the task was posted.
        if (root == null || listener == null || generation != currentGeneration || closeButton == null) {
            return;
        }
        closeVisible = true;
        closeButton.setAlpha(1f);
    }

    public final void handleCloseClick(int currentGeneration, View ignored) {
        // Clicks on a button that is still dimmed are ignored.
        if (!closeVisible || root == null || listener == null || generation != currentGeneration) {
            return;
        }
        listener.session.postClose();
    }

    public final boolean handleKey(int currentGeneration, View ignored, int keyCode, KeyEvent event) {
        // Only the release of the back key is handled; the press of the back key and every other
        // key return false and are left to the framework.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // Back closes the page even while the close button is still dimmed.
        if (root != null && listener != null && generation == currentGeneration) {
            listener.session.postClose();
        }
        // The back release is consumed even when the callback is stale or the view has been
        // cleared.
        return true;
    }

    /**
     * Converts density-independent pixels to rounded pixels; at density 2.0, 176dp gives 352px and
     * 44dp gives 88px.
     */
    private static int dp(Context context, float value) {
        Resources resources = context.getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                resources.getDisplayMetrics()
        ));
    }
}
