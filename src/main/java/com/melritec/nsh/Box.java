package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * The plain container of the render tree (a `view` node): it draws its Decor and places each
 * child at the frame the app laid out, never measuring by itself. Every other container box
 * (canvas, scroll content, modal root, widget, web fallback) builds on it.
 */
@SuppressLint("ViewConstructor")
class Box extends ViewGroup implements Node {
    final Mounter mounter;
    final int id;
    final Decor decor = new Decor();
    A11y a11y;
    /** 0 auto, 1 none (the subtree takes no touch), 2 box-none (only children), 3 box-only. */
    int pointerEvents;
    /** Where children reach outside the bounds, in this box's pixels; null when they do not. */
    RectF overflow;
    /** overflow: hidden. */
    boolean clip;
    /** Key of the shader that draws this box as a screen; 0 for none. */
    int shaderKey;
    private Pictures pictures;
    private boolean picturesPending;
    private final ViewTreeObserver.OnPreDrawListener picturesTask = () -> takePicturesTask(this);

    /** Where the app placed a child, in the parent's pixels. */
    static final class Frame extends ViewGroup.LayoutParams {
        int left, top, right, bottom;

        Frame() {
            super(0, 0);
        }
    }

    Box(Context context, Mounter mounter, int id) {
        super(context);
        this.mounter = mounter;
        this.id = id;
        setBackground(decor);
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    public int nodeId() {
        return id;
    }

    /** The frame of a child, made on first use. */
    static Frame frame(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof Frame) return (Frame) params;
        Frame frame = new Frame();
        if (params != null && params.width >= 0 && params.height >= 0) {
            frame.right = params.width;
            frame.bottom = params.height;
        }
        view.setLayoutParams(frame);
        return frame;
    }

    /** Measures a view to its frame and lays it out there. */
    static void place(View view) {
        Frame frame = frame(view);
        int width = Math.max(0, frame.right - frame.left);
        int height = Math.max(0, frame.bottom - frame.top);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(frame.left, frame.top, frame.left + width, frame.top + height);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new Frame();
    }

    @Override
    public boolean checkLayoutParams(LayoutParams params) {
        return params instanceof Frame;
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams params) {
        Frame frame = new Frame();
        if (params.width >= 0) frame.right = params.width;
        if (params.height >= 0) frame.bottom = params.height;
        return frame;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The app decides every size: a box takes what its parent gives and its children their
        // frames.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Frame frame = frame(child);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, frame.right - frame.left), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, frame.bottom - frame.top), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Frame frame = frame(child);
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setClipBounds(clip ? new android.graphics.Rect(0, 0, width, height) : null);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return !decor.hasOuterShadows();
    }

    /** overflow: hidden clips the children to the bounds. */
    void setClip(boolean clip) {
        if (this.clip == clip) return;
        this.clip = clip;
        setClipBounds(clip ? new android.graphics.Rect(0, 0, getWidth(), getHeight()) : null);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the app through the NshView's tracker; a box answers for its node only
        // when it has a press the app listens to.
        return mounter.handlesPress(id) && super.onTouchEvent(event);
    }

    // PRESS (long press and press-in timers posted by the mounter for an accessibility activation)

    static void runLongPress(Box box) {
        if (box.mounter.wants(box.id, Native.LONG_PRESS)) box.mounter.event(box.id, Native.LONG_PRESS);
    }

    static void runPressIn(Box box) {
        if (box.mounter.wants(box.id, Native.PRESS_IN)) box.mounter.event(box.id, Native.PRESS_IN);
    }

    // SCREEN (a box that a navigation shader draws as one picture)

    /** Draws the base of this box, its background and children, without any screen shader. */
    static void drawBase(Box box, Canvas canvas) {
        box.getBackground().draw(canvas);
        box.dispatchDraw(canvas);
    }

    /**
     * Draws this box as a screen through its shader; false when no shader owns it, and the
     * caller draws as usual. The shader's output reaches the view through shaderFrame, so the
     * screen itself draws nothing more here.
     */
    boolean drawScreen(Canvas canvas) {
        return false;
    }

    /** Its content changed: the shader's picture is taken again before the next draw. */
    void surfaceChanged() {
        if (shaderKey == 0 || picturesPending) return;
        picturesPending = true;
        getViewTreeObserver().addOnPreDrawListener(picturesTask);
    }

    /** The size changed: tells the shader the new size in pixels. */
    void shaderSize() {
        long handle = mounter.handle();
        if (shaderKey != 0 && handle != 0 && getWidth() > 0 && getHeight() > 0) {
            Native.shaderSize(handle, shaderKey, getWidth(), getHeight());
        }
    }

    void picturesChanged() {
        surfaceChanged();
    }

    /** Pre-draw: sends the shader a new picture of this box, once per change. */
    static boolean takePicturesTask(Box box) {
        box.picturesPending = false;
        ViewTreeObserver observer = box.getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnPreDrawListener(box.picturesTask);
        long handle = box.mounter.handle();
        int key = box.shaderKey;
        if (key == 0 || handle == 0 || box.getWidth() <= 0 || box.getHeight() <= 0) return true;
        if (box.pictures == null) box.pictures = new Pictures();
        box.pictures.take(box.getWidth(), box.getHeight(), canvas -> drawBase(box, canvas),
                (pixels, width, height, rowBytes) -> Native.shaderInput(handle, key, 0, pixels, width, height, rowBytes));
        return true;
    }

    /** Stops being a screen: frees the picture reader. */
    void dropShader() {
        shaderKey = 0;
        if (pictures != null) pictures.release();
        pictures = null;
    }
}
