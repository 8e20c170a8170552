/*
 * Runs a navigation transition as a full-size View placed over a ViewGroup and drawn from frames
 * that native code renders. start snapshots the outgoing and incoming views, sends both pixel
 * buffers to Native.navTransition, then adds the overlay on top and registers it in the host's
 * navFrames. Each shaderFrame copies a frame into a bitmap and redraws, running covered once when
 * the first frame shows. When native reports it has stopped, the overlay removes itself and runs
 * done if it drew a frame, otherwise own; finish and cancel end it early.
 */
package com.melritec.nsh;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

@SuppressLint("ViewConstructor")
final class NavTransition extends View implements NshView.ShaderFrames {
    /**
     * Supplies the context, the host with navFrames, the nav shader settings and the current
     * native handle.
     */
    private final Mounter mounter;
    private final int key;
    private final Rect bounds = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable covered;
    private final Runnable done;
    /**
     * Runs instead of done when native stops before any frame was drawn.
     */
    private final Runnable own;
    private boolean covering;
    /**
     * Once set, end has run and later frames, finish and cancel do nothing. This prevents double
     * removal and double callbacks.
     */
    private boolean ended;
    private Bitmap bitmap;

    private NavTransition(Mounter mounter, int key, Runnable covered, Runnable done, Runnable own) {
        super(mounter.context);
        this.mounter = mounter;
        this.key = key;
        this.covered = covered;
        this.done = done;
        this.own = own;
    }

    /**
     * Removes the navFrames entry only if it still points to this object, so a different
     * transition under the same key stays registered. Only finish passes notify=true.
     */
    private void end(boolean notify) {
        ended = true;
        if (mounter.host.navFrames.get(key) == this)
            mounter.host.navFrames.remove(key);
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        long handle = mounter.handle();
        if (notify && handle != 0)
            Native.navTransitionEnd(handle, key);
    }

    public static NavTransition start(Mounter mounter, ViewGroup group, int index, int durationDp, View[] fromViews, View[] toViews,
            boolean reverse, Runnable covered, Runnable done, Runnable own) {
        // Setting the sign bit makes every key negative. For index 5 the key is Integer.MIN_VALUE
        // | 5, which is -2147483643.
        int key = index | Integer.MIN_VALUE;
        NshView.ShaderFrames old = mounter.host.navFrames.get(key);
        // A running transition at the same index finishes first, which notifies native and runs
        // its done callback. This happens even when the new one then returns null.
        if (old instanceof NavTransition)
            ((NavTransition) old).finish();

        long handle = mounter.handle();
        int width = group.getWidth();
        int height = group.getHeight();
        // Returns null when shaders are not wanted, there is no handle, or the group has no size
        // yet. Callers must handle a null result.
        if (!NavTransition.wanted(mounter, durationDp) || handle == 0 || width <= 0 || height <= 0)
            return null;

        Pictures fromPicture = new Pictures();
        Pictures toPicture = new Pictures();
        boolean[] prepared = { false };
        // The incoming views are captured inside the outgoing capture's callback, so navTransition
        // is called with both buffers. prepared is a one-element array because a lambda can only
        // capture effectively final locals.
        fromPicture.take(width, height, fromCanvas -> Pictures.drawViews(fromCanvas, group, fromViews), (fromBuffer, fromWidth, fromHeight, fromBpr) -> toPicture
                .take(width, height, toCanvas -> Pictures.drawViews(toCanvas, group, toViews), (toBuffer, toWidth, toHeight, toBpr) -> prepared[0] = Native
                        .navTransition(handle, key, durationDp, width, height, fromBuffer, fromBpr, toBuffer, toBpr, reverse)));
        // Both captures are released whether preparation succeeded or not.
        fromPicture.release();
        toPicture.release();
        if (!prepared[0])
            return null;

        // The overlay is added over the whole group and brought to the front. It is then
        // registered so the host sends it frames, and a frame request starts them.
        NavTransition transition = new NavTransition(mounter, key, covered, done, own);
        group.addView(transition, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        transition.bringToFront();
        mounter.host.navFrames.put(key, transition);
        mounter.host.requestFrames();
        return transition;
    }

    public static boolean wanted(Mounter mounter, int durationDp) {
        // All three must hold. ValueAnimator.areAnimatorsEnabled is false when system animations
        // are off, for example when the animator duration scale is 0.
        return mounter.navShaders.get(durationDp) && Pictures.supported() && ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Ends silently, without notifying native and without running any callback.
     */
    public void cancel() {
        if (!ended)
            end(false);
    }

    public void finish() {
        if (ended)
            return;
        end(true);
        done.run();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first frame the overlay draws nothing.
        if (bitmap == null)
            return;
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    @Override
    public void shaderFrame(ByteBuffer bitmap, int width, int height, boolean running, float settle) {
        if (ended)
            return;
        // A stopped run ends without notifying native. It runs done if a frame covered the screen,
        // otherwise own.
        if (!running) {
            end(false);
            (covering ? done : own).run();
            return;
        }
        if (bitmap == null || width <= 0 || height <= 0)
            return;
        // Allocates a new bitmap only when the frame size changes.
        if (this.bitmap == null || this.bitmap.getWidth() != width || this.bitmap.getHeight() != height)
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Needs at least width × height × 4 bytes left in the buffer for ARGB_8888.
        this.bitmap.copyPixelsFromBuffer(bitmap);
        // covered runs exactly once, when the first valid frame arrives.
        if (!covering) {
            covering = true;
            covered.run();
        }
        invalidate();
    }
}
