/*
 * Hosts one video view, either a SurfaceView subclass or a TextureView subclass as chosen once by
 * textureMode, and replaces that view when needed. Each new view's callbacks receive the current
 * generation, and rebuildView raises that number before creating a replacement, so later events
 * can be matched to the live view. In texture mode, captureSnapshot shows the last frame as the
 * container background while the view is hidden, and showVideoView reveals the view and drops that
 * frame. Attach, detach and visibility changes go to the player manager through the
 * PlayerSurfaceListener, guarded by its generation check and the session's state flags.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 持有底层视频 View 并管理 attach / detach / 重建。
 */
public final class VideoContainerLayout extends FrameLayout {

    public final boolean textureMode;
    /**
     * Requested video size; applySize fixes a SurfaceView buffer only when both values are
     * positive.
     */
    public int videoWidth;
    public int videoHeight;
    public View videoView;
    public VideoSurfaceCallback surfaceCallback;
    /**
     * Last frame captured in texture mode; owned here and recycled by clearSnapshot.
     */
    public Bitmap snapshot;
    public SurfaceListener surfaceListener;

    /**
     * generation 用于区分“旧 View 的回调”和“新 View 的回调”。
     */
    public int generation = 1;
    /**
     * Set when rebuildView runs while detached; onAttachedToWindow then posts the rebuild.
     */
    public boolean pendingAttach;
    public boolean destroyed;

    public VideoContainerLayout(Context context, boolean textureMode) {
        super(context);
        this.textureMode = textureMode;
        setClipChildren(false);
        setClipToPadding(false);
        captureSnapshot();
        createVideoView();
    }

    public final void clearSnapshot() {
        // The background is cleared before recycling so the view never draws a recycled bitmap.
        setBackground(null);
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }

    public final void removeVideoView() {
        View old = videoView;
        if (old == null) {
            return;
        }
        // Callbacks are removed so the discarded view can no longer reach this container; for a
        // TextureView, the Surface it holds is also released and cleared.
        if (old instanceof VideoSurfaceView && surfaceCallback != null) {
            ((VideoSurfaceView) old).getHolder().removeCallback(surfaceCallback);
        } else if (old instanceof VideoTextureView) {
            VideoTextureView textureView = (VideoTextureView) old;
            textureView.setSurfaceReadyCallback(null);
            textureView.setSurfaceTextureListener(null);
            Surface surface = textureView.surface;
            if (surface != null) {
                surface.release();
                textureView.surface = null;
            }
        }
        surfaceCallback = null;
        removeView(old);
        videoView = null;
    }

    public final void createVideoView() {
        if (destroyed) {
            return;
        }
        // Does nothing while a view exists, so a caller replacing the view must call
        // removeVideoView first, as rebuildView does.
        if (videoView != null) {
            return;
        }
        if (textureMode) {
            VideoTextureView textureView = new VideoTextureView(getContext());
            // Starts transparent; showVideoView makes it opaque once it can be shown.
            textureView.setAlpha(0f);
            textureView.setSurfaceReadyCallback(new TextureReadyCallback(this, generation));
            videoView = textureView;
        } else {
            VideoSurfaceView surfaceView = new VideoSurfaceView(getContext());
            surfaceCallback = new VideoSurfaceCallback(this, generation);
            surfaceView.getHolder().addCallback(surfaceCallback);
            videoView = surfaceView;
        }
        videoView.setClickable(false);
        // Applies any video size already known before the view is added.
        applySize(videoView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(videoView, layoutParams);
    }

    /**
     * 关键判断：不是“我有 Surface”就行，还必须“当前窗口允许显示”。
     */
    public final boolean canDisplay() {
        return !destroyed && isAttachedToWindow() && getWindowVisibility() == VISIBLE;
    }

    public final void rebuildView() {
        if (destroyed || textureMode) {
            return;
        }
        if (!isAttachedToWindow()) {
            // 未挂载到窗口时不立刻建新 View，等 attach 后再 rebuild。
            pendingAttach = true;
            return;
        }
        pendingAttach = false;
        // The order matters here. Removing the view first lets createVideoView run, and raising
        // generation in between gives the new callback a different number: for example, callbacks
        // holding 1 go away and the new view's callback gets 2.
        removeVideoView();
        generation++;
        createVideoView();
    }

    public final void captureSnapshot() {
        if (!textureMode) {
            return;
        }
        View view = videoView;
        if (!(view instanceof VideoTextureView)) {
            return;
        }
        VideoTextureView textureView = (VideoTextureView) view;
        // 捕获快照前先检测 View 是否可见（alpha 或尺寸），不可见时跳过避免空白覆盖
        VideoTextureView texture = (VideoTextureView) view;
        // For example, a view with alpha 0 or width 0 is skipped, and any earlier snapshot stays
        // in place.
        boolean visible = !(texture.getAlpha() <= 0f) && texture.isAvailable()
                && texture.getWidth() > 0 && texture.getHeight() > 0;
        if (visible) {
            try {
                Bitmap bitmap = textureView.getBitmap();
                // A null or empty bitmap is recycled and discarded, and the previous background is
                // kept.
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } else {
                    // Recycles any older snapshot before the new bitmap takes its place.
                    clearSnapshot();
                    snapshot = bitmap;
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), snapshot);
                    drawable.setGravity(Gravity.FILL);
                    setBackground(drawable);
                }
            } catch (RuntimeException ignored) {
                // 截图失败时不设置快照背景
            }
        }
        // 隐藏旧 View 等待新 View 就绪
        textureView.setAlpha(0f);
        textureView.surfaceReady = false;
    }

    public final void showVideoView() {
        if (!textureMode) {
            return;
        }
        if (videoView != null) {
            videoView.setAlpha(1f);
        }
        clearSnapshot();
    }

    /** A TextureView draws only in a hardware-accelerated window, so the container asks for a layer. */
    public final void enableTextureView() {
        if (textureMode) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public int getGeneration() {
        return generation;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (destroyed) {
            return;
        }
        if (videoView == null) {
            createVideoView();
        }
        if (surfaceListener != null) {
            int gen = generation;
            // Assumes the listener is a PlayerSurfaceListener; any other SurfaceListener makes
            // this cast throw ClassCastException.
            PlayerSurfaceListener listener = (PlayerSurfaceListener) surfaceListener;
            if (VideoPlayerManager.isCurrentGeneration(listener.session, gen)) {
                MediaSurface session = listener.session;
                // A reattach is scheduled only when the session is starting, preparing, ready or
                // waiting to resume on focus, and has not been released; reattachCount restarts at
                // 0 first.
                if (session.pendingStart || session.preparing || session.ready || session.resumeOnFocus) {
                    if (!session.released) {
                        session.reattachCount = 0;
                        listener.manager.scheduleReattach(session, listener.host, gen);
                    }
                }
            }
        }
        if (pendingAttach) {
            // Posted rather than run inline, so the rebuild happens on a later pass of the main
            // loop; rebuildView clears pendingAttach.
            post(this::rebuildView);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (surfaceListener != null && !destroyed) {
            int gen = generation;
            PlayerSurfaceListener listener = (PlayerSurfaceListener) surfaceListener;
            if (VideoPlayerManager.isCurrentGeneration(listener.session, gen)) {
                // The manager is told before super.onDetachedFromWindow runs, while the view is
                // still attached.
                VideoPlayerManager.onViewAttachChanged(listener.manager, listener.host, listener.session, gen);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // canDisplay rechecks attachment and the destroyed flag; the rest mirrors
        // onAttachedToWindow.
        if (visibility == VISIBLE && canDisplay() && surfaceListener != null) {
            int gen = generation;
            PlayerSurfaceListener listener = (PlayerSurfaceListener) surfaceListener;
            if (VideoPlayerManager.isCurrentGeneration(listener.session, gen)) {
                MediaSurface session = listener.session;
                if (session.pendingStart || session.preparing || session.ready || session.resumeOnFocus) {
                    if (!session.released) {
                        session.reattachCount = 0;
                        listener.manager.scheduleReattach(session, listener.host, gen);
                    }
                }
            }
        }
    }

    public final void applySize(View view) {
        if (view instanceof VideoSurfaceView) {
            VideoSurfaceView surfaceView = (VideoSurfaceView) view;
            // Unchanged sizes return early, which skips setFixedSize and requestLayout.
            if (surfaceView.fixedWidth == videoWidth && surfaceView.fixedHeight == videoHeight) {
                return;
            }
            surfaceView.fixedWidth = videoWidth;
            surfaceView.fixedHeight = videoHeight;
            // For example, 0x0 is recorded but leaves the buffer size alone, while 1280x720 fixes
            // the buffer and centres the view; requestLayout runs in both cases.
            if (videoWidth > 0 && videoHeight > 0) {
                // 固定 SurfaceView 的 buffer 尺寸，并用 CENTER 布局。
                surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                if (params instanceof LayoutParams) {
                    LayoutParams layoutParams = (LayoutParams) params;
                    layoutParams.gravity = Gravity.CENTER;
                    surfaceView.setLayoutParams(layoutParams);
                }
            }
            surfaceView.requestLayout();
        } else if (view instanceof VideoTextureView) {
            VideoTextureView textureView = (VideoTextureView) view;
            // TextureView sizes are passed on at every call, with no unchanged-size check.
            textureView.setVideoSize(videoWidth, videoHeight);
        }
    }
}
