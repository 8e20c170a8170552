/*
 * Snapshots the current host activity's decor view every 100 ms on one background thread and sends
 * each frame to the host as JSON. Each run flattens the view tree to its leaf views and copies
 * TextureView content with getBitmap and SurfaceView content with PixelCopy. The UI thread then
 * draws the whole hierarchy on top while the capture thread waits on latches. The result is
 * scaled, PNG-encoded to base64, wrapped in a reused frame event and copied into a growable direct
 * ByteBuffer. startCapture prepares streams, Gson and buffer before scheduling, and a static
 * size-matched bitmap pool is shared with main-thread copy callbacks.
 */
package com.u3d.webglhost.inspector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.u3d.webglhost.Host;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.ScreenMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Class to manage screen casting
public final class ScreencastCapture {

    private static final float minScale = 0.4f; // the smallest possible scale
    private static final long copyTimeoutSeconds = 5; // wait up to 5 seconds for surface copies and view draws
    /**
     * Largest JSON frame emitFrame accepts; a bigger one throws IndexOutOfBoundsException.
     */
    private static final int maxBufferCapacity = 8 * 1024 * 1024;
    /**
     * Below this size the buffer grows to the next power of two, above it in whole steps of this
     * size.
     */
    private static final int bufferGrowThreshold = 4 * 1024 * 1024;
    /**
     * One task instance serves every scheduled run.
     */
    private final FrameTask frameTask = new FrameTask();
    private float scale;  // scale of the view (return by computeScale)
    private Page.StartScreencastRequest request;
    private boolean running;
    private Paint paint;
    private View capturedView;  // the decor view of the current activity
    private ScheduledExecutorService executor;
    /**
     * Reused for every frame and overwritten each time; only the single executor thread touches
     * them.
     */
    private Page.ScreencastFrameEvent frameEvent = new Page.ScreencastFrameEvent();
    private Page.ScreencastFrameEventMetadata frameMetadata = new Page.ScreencastFrameEventMetadata();
    /**
     * Taken once at construction and reported unchanged in every frame, whatever the scale.
     */
    private final int deviceWidth = ScreenMetrics.getScreenWidth();
    private final int deviceHeight = ScreenMetrics.getScreenHeight();
    private Gson gson;
    private StringBuilder jsonBuilder;
    private ByteArrayOutputStream encodedStream;
    /**
     * Direct buffer handed to the native emitter; it starts at 512 KiB in startCapture and is only
     * ever replaced by a larger one when a frame does not fit.
     */
    private ByteBuffer byteBuffer;
    private static final Object bitmapPoolLock = new Object();
    /**
     * Weak keys let the collector drop pooled bitmaps nothing else holds; the lock is needed
     * because PixelCopy callbacks on the main thread return bitmaps while the executor thread
     * takes them.
     */
    private static final Set<Bitmap> bitmapPool = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Lets a frame already in progress finish for up to 10 seconds, then interrupts it; the null
     * check means this also works when startCapture returned before creating the executor.
     */
    public void stopScreencast() {
        ULog.debug(Page.TAG, "Stopping screencast");
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(10l, TimeUnit.SECONDS))
                    executor.shutdownNow();
            } catch (InterruptedException e) {
                // Restores the interrupt flag after forcing the shutdown so the caller can still
                // see it.
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }

        running = false;
        encodedStream = null;
        paint = null;
    }

    public static boolean isRunning(ScreencastCapture capture) {
        return capture.running;
    }

    public static View getCapturedView(ScreencastCapture capture) {
        return capture.capturedView;
    }

    /**
     * Returns null when there is no current host or the host has no current activity.
     */
    private View findRootView() {
        View view = null;
        Host host = Host.getCurrentHost();
        if (host != null) {
            Activity activity = host.getCurrentActivity();
            if (activity != null)
                view = activity.getWindow().getDecorView();
        }

        return view;
    }

    public void startCapture(Page.StartScreencastRequest request) {
        ULog.debug(Page.TAG, "Starting screencast");

        // These fields must be set before the task is scheduled below, because every frame reads
        // them.
        this.request = request;
        this.running = true;
        this.encodedStream = new ByteArrayOutputStream();
        this.paint = createPaint();
        this.gson = new Gson();
        jsonBuilder = new StringBuilder();
        byteBuffer = ByteBuffer.allocateDirect(512 * 1024);

        // get view to be captured
        View view = findRootView();
        capturedView = view;

        // Leaves running true but schedules nothing, so no frames are produced until the capture
        // is stopped and started again.
        if (view == null) {
            ULog.warn(Page.TAG, "The view to be captured is null");
            return;
        }

        // Uses the view size at start; later size changes keep the old scale.
        computeScale(view);

        executor = Executors.newSingleThreadScheduledExecutor();
        // First frame at once, then 100 ms between the end of one capture and the start of the
        // next, so a slow frame (each copy may wait up to 5 seconds) delays later ones instead of
        // overlapping them.
        executor.scheduleWithFixedDelay(frameTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Must run off the main thread, since drawViewHierarchy blocks while work posted to the main
     * looper completes.
     */
    private void captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        // An exception here ends the repeating schedule, because a ScheduledExecutorService
        // suppresses later runs of a task that throws.
        if (width <= 0 || height <= 0)
            throw new RuntimeException("Impossible to snapshot the view: view is invalid");

        // The full-size bitmap is drawn first and scaled afterwards.
        Bitmap bitmap = obtainBitmap(width, height);
        Canvas canvas = new Canvas(bitmap);
        drawViewHierarchy(canvas, view, paint);

        if (scale != 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Example: a 1080x2400 view at scale 0.4 yields a new 432x960 bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        // Reset rather than replaced, so the stream's internal array is reused between frames.
        encodedStream.reset();
        Base64OutputStream base64OutputStream = new Base64OutputStream(encodedStream, Base64.NO_WRAP);
        bitmap.compress(Bitmap.CompressFormat.PNG, request.quality, base64OutputStream);
        try {
            // Closing writes the last base64 group with its padding; without it the final bytes of
            // the PNG would be missing from the text.
            base64OutputStream.close();
        } catch (IOException e) {
            ULog.error(Page.TAG, "Cannot finish encoding frame", e);
        }

        returnToPool(bitmap);

        // Base64 output is ASCII, so toString with the default charset yields the encoded text
        // unchanged.
        frameEvent.data = encodedStream.toString();
        frameMetadata.pageScaleFactor = 1;
        frameMetadata.deviceWidth = deviceWidth;
        frameMetadata.deviceHeight = deviceHeight;
        // Seconds, not milliseconds.
        frameMetadata.timestamp = System.currentTimeMillis() / 1000;
        frameEvent.metadata = frameMetadata;

        emitFrame(frameEvent);
    }

    public class FrameTask implements Runnable {
        @Override
        public void run() {
            // Lets a run that was already queued return without drawing once running is cleared.
            if (!ScreencastCapture.isRunning(ScreencastCapture.this))
                return;

            ScreencastCapture.captureViewFrame(ScreencastCapture.this, ScreencastCapture.getCapturedView(ScreencastCapture.this));
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        ScreencastCapture.returnToPool(bitmap);
    }

    public static void captureViewFrame(ScreencastCapture capture, View view) {
        capture.captureView(view);
    }

    /**
     * Example: a 1080x2400 view with maxWidth 540 and maxHeight 600 gives 0.5 and 0.25; the
     * minimum, 0.25, is raised to minScale 0.4. There is no upper bound, so limits larger than the
     * view enlarge frames; with no request the scale is 1.
     */
    private void computeScale(View view) {
        if (request == null) {
            scale = 1;
            return;
        }

        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();

        float scaleW = (float) request.maxWidth / (float) viewWidth;
        float scaleH = (float) request.maxHeight / (float) viewHeight;
        scale = Math.min(scaleW, scaleH);

        // the scale must be greater than minScale
        scale = Math.max(scale, minScale);
    }

    /**
     * Used to draw the copied TextureView and SurfaceView bitmaps and as the layer paint for the
     * UI-thread draw.
     */
    private static Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        return paint;
    }

    private static void drawView(Canvas canvas, View view, Paint paint, float parentAlpha) {
        float alpha = parentAlpha * view.getAlpha();
        canvas.save();
        applyViewTransform(canvas, view);

        if (view instanceof ScrollView) { // clip the view only if it is a ScrollView
            ScrollView scrollView = (ScrollView) view;
            int scrollX = scrollView.getScrollX(), scrollY = scrollView.getScrollY();
            canvas.clipRect(scrollX, scrollY, scrollX + scrollView.getWidth(), scrollY + scrollView.getHeight());
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            drawBackground(canvas, view, alpha);
            drawChildren(canvas, viewGroup, paint, alpha);
        } else {
            drawViewContent(canvas, view, paint, alpha);
        }

        canvas.restore();
    }

    // fallback for a surface view that cannot be copied: draws its drawing cache, if any
    private static void drawSurfaceCache(Canvas canvas, SurfaceView surfaceView, Paint paint, float alpha) {
        Bitmap drawingCache = surfaceView.getDrawingCache();
        if (drawingCache != null) {
            canvas.save();
            applyViewTransform(canvas, surfaceView);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawBitmap(drawingCache, 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Serializes the frame into the reused StringBuilder, copies its bytes into byteBuffer,
     * growing it when needed, and passes the buffer with offset 0 and the byte length to the host.
     * Returns without emitting when no host is current or startCapture never ran.
     */
    private void emitFrame(Page.ScreencastFrameEvent frameEvent) {
        // Emit event
        Host host = Host.getCurrentHost();
        if (host == null || gson == null) {
            return;
        }
        jsonBuilder.setLength(0);
        gson.toJson(frameEvent, jsonBuilder);
        // Uses the platform default charset.
        byte[] bytes = jsonBuilder.toString().getBytes();
        ByteBuffer buffer = byteBuffer;
        int minWritableBytes = bytes.length;
        int newCapacity = 0;
        if (buffer == null) {
            throw new IllegalArgumentException("byte buffer is null");
        }
        if (minWritableBytes <= 0) {
            throw new IllegalArgumentException("minWritableBytes must be non-negative");
        }
        // grow the buffer when the current position plus this frame exceeds its capacity
        buffer.clear();
        int writerIndex = buffer.position();
        // position() is zero here, because the buffer was cleared just above. Growth is therefore
        // judged on the current length only.
        int minNewCapacity = writerIndex + minWritableBytes;
        // When the frame fits, the current buffer is kept: newCapacity stays 0 and nothing is
        // allocated.
        if (minNewCapacity > buffer.capacity()) {
            if (minNewCapacity > maxBufferCapacity) {
                throw new IndexOutOfBoundsException(String.format("writerIndex(%d) + minWritableBytes(%d) exceeds maxCapacity(%d): %s",
                        writerIndex, minWritableBytes, maxBufferCapacity, buffer));
            }
            if (minNewCapacity < 0) {
                throw new IllegalArgumentException("minNewCapacity : " + minNewCapacity + " (expected: >= 0)");
            }
            if (minNewCapacity > maxBufferCapacity) {
                throw new IllegalArgumentException(String.format("minNewCapacity: %d (expected: not greater than maxCapacity(%d)",
                        minNewCapacity, maxBufferCapacity));
            }
            newCapacity = bufferGrowThreshold;
            if (minNewCapacity != bufferGrowThreshold) {
                // Example: a 5,000,000-byte frame steps down to 4 MiB, which is not above 8 MiB
                // minus 4 MiB, so the new capacity is 4 MiB plus 4 MiB, i.e. 8 MiB; a frame of
                // exactly 4 MiB gets exactly 4 MiB.
                if (minNewCapacity > bufferGrowThreshold) {
                    // above the threshold: grow in whole threshold steps
                    int steppedCapacity = minNewCapacity / bufferGrowThreshold * bufferGrowThreshold;
                    if (steppedCapacity > maxBufferCapacity - bufferGrowThreshold) {
                        newCapacity = maxBufferCapacity;
                    } else {
                        newCapacity = bufferGrowThreshold + steppedCapacity;
                    }
                } else {
                    // below the threshold: round up to the next power of two, at least 64
                    int size = Math.max(minNewCapacity, 64);
                    assert size > Integer.MIN_VALUE && size < 0x40000000;
                    // Example: a 600,000-byte frame has size - 1 = 599,999 with 12 leading zeros,
                    // giving 1 << 20 = 1,048,576 bytes.
                    newCapacity = Math.min(1 << (32 - Integer.numberOfLeadingZeros(size - 1)), maxBufferCapacity);
                }
            }
        }
        if (newCapacity != 0) {
            buffer = ByteBuffer.allocateDirect(newCapacity);
        }
        // Keeping the grown buffer means later frames reuse it, so a new allocation happens only
        // when a frame exceeds the current capacity.
        byteBuffer = buffer;
        byteBuffer.clear();
        byteBuffer.put(bytes);
        // The host reads bytes.length bytes from the start of the buffer, not from its position
        // after put.
        host.emitPageScreencastFrame(host.getHostPtr(), byteBuffer, 0, bytes.length);
    }

    /**
     * Adding a bitmap that is already pooled has no effect, since the pool is a set.
     */
    private static void returnToPool(Bitmap bitmap) {
        synchronized (bitmapPoolLock) {
            bitmapPool.add(bitmap);
        }
    }

    /**
     * Depth-first list of leaf views in child order; ViewGroups themselves are not included, so an
     * empty group contributes nothing.
     */
    private List<View> collectViews(View view) {
        List<View> views = new ArrayList<>();

        if (!(view instanceof ViewGroup)) {
            views.add(view);
            return views;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            views.addAll(collectViews(viewGroup.getChildAt(i)));
        }

        return views;
    }

    private static void drawBackground(Canvas canvas, View view, float alpha) {
        Drawable background = view.getBackground();
        if (background != null) {
            canvas.saveLayerAlpha(null, Math.round(alpha * 255));
            background.draw(canvas);
            canvas.restore();
        }
    }

    private static void drawChildren(Canvas canvas, ViewGroup viewGroup, Paint paint, float alpha) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child.getVisibility() != View.VISIBLE)
                continue;

            if (child instanceof TextureView) {
                drawTextureView(canvas, (TextureView) child, paint, alpha);
            } else if (child instanceof SurfaceView) {
                drawSurfaceView(canvas, (SurfaceView) child, paint, alpha);
            } else {
                drawView(canvas, child, paint, alpha);
            }
        }
    }

    private static void drawViewContent(Canvas canvas, View view, Paint paint, float alpha) {
        canvas.saveLayerAlpha(null, Math.round(alpha * 255));
        view.draw(canvas);
        canvas.restore();
    }

    private static void drawTextureView(Canvas canvas, TextureView textureView, Paint paint, float alpha) {
        textureView.setOpaque(false);
        Bitmap bitmap = textureView.getBitmap(Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888));

        canvas.save();
        applyViewTransform(canvas, textureView);
        paint.setAlpha(Math.round(alpha * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    private static void drawSurfaceView(Canvas canvas, SurfaceView surfaceView, Paint paint, float alpha) {
        if (surfaceView == null) {
            return;
        }

        SurfaceHolder holder = surfaceView.getHolder();
        Surface surface = holder.getSurface();

        if (surface.isValid()) {
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();

            CountDownLatch latch = new CountDownLatch(1);
            Bitmap bitmap = obtainBitmap(width, height);

            try {
                PixelCopy.request(surfaceView, bitmap, copyResult ->
                                onSurfaceCopied(canvas, surfaceView, paint, alpha, bitmap, latch, copyResult),
                        new Handler(Looper.getMainLooper())
                );
                latch.await(copyTimeoutSeconds, TimeUnit.SECONDS);
            } catch (Exception e) {
                ULog.error(Page.TAG, "Cannot PixelCopy for " + surfaceView, e);
                drawSurfaceCache(canvas, surfaceView, paint, alpha);
            }
        }
    }

    private static void onSurfaceCopied(Canvas canvas, SurfaceView surfaceView, Paint paint, float alpha, Bitmap bitmap,
                                        CountDownLatch latch, int copyResult) {
        canvas.save();
        applyViewTransform(canvas, surfaceView);
        paint.setAlpha(Math.round(alpha * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        returnToPool(bitmap);
        latch.countDown();
    }

    private static void applyViewTransform(Canvas canvas, View view) {
        Matrix matrix = view.getMatrix();
        Matrix translationMatrix = new Matrix();
        translationMatrix.setTranslate(view.getLeft() + view.getPaddingLeft() - view.getScrollX(),
                view.getTop() + view.getPaddingTop() - view.getScrollY());
        canvas.concat(translationMatrix);
        canvas.concat(matrix);
    }

    /**
     * Takes the first pooled bitmap of exactly this size and clears it before reuse; removing
     * inside the loop is fine because the method returns right after.
     */
    private static Bitmap obtainBitmap(int width, int height) {
        synchronized (bitmapPoolLock) {
            // find a bitmap with same size
            for (Bitmap bmp : bitmapPool) {
                if (bmp.getWidth() == width && bmp.getHeight() == height) {
                    bitmapPool.remove(bmp);
                    bmp.eraseColor(Color.TRANSPARENT); // clear the bitmap
                    return bmp;
                }
            }
        }

        // No pooled bitmap of this size exists, so a new one is allocated.
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    /**
     * Draws TextureView and SurfaceView content first and the regular view drawing last on the
     * same canvas, so the regular draw lands on top.
     */
    private void drawViewHierarchy(Canvas canvas, View rootView, Paint paint) {
        List<View> views = collectViews(rootView);
        for (View view : views) {
            // Hidden TextureViews are skipped; the SurfaceView branch instead requires a positive
            // size.
            if( view instanceof TextureView
                    && view.getVisibility() == View.VISIBLE) {
                TextureView textureView = (TextureView) view;
                textureView.setOpaque(false);
                // getBitmap fills the pooled bitmap, which goes back to the pool after it is
                // drawn.
                Bitmap bitmap = textureView.getBitmap(obtainBitmap(view.getWidth(), view.getHeight()));

                // Saves the depth so restoreToCount can pop every save buildViewMatrix adds.
                int state = canvas.save();
                buildViewMatrix(canvas, rootView, view);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restoreToCount(state);
                returnToPool(bitmap);
            } else if (view instanceof SurfaceView && view.getWidth() > 0 && view.getHeight() > 0) {
                SurfaceView surfaceView = (SurfaceView) view;

                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = obtainBitmap(view.getWidth(), view.getHeight());
                final Canvas targetCanvas = canvas;
                final Paint targetPaint = paint;

                try {
                    // The callback runs on the main looper and draws into this thread's canvas
                    // while this thread waits on the latch.
                    PixelCopy.request(
                            surfaceView,
                            bitmap,
                            new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int copyResult) {
                                    int state = targetCanvas.save();
                                    buildViewMatrix(targetCanvas, rootView, view);
                                    targetCanvas.drawBitmap(bitmap, 0, 0, targetPaint);
                                    targetCanvas.restoreToCount(state);
                                    recycleBitmap(bitmap);
                                    latch.countDown();
                                }
                            },
                            new Handler(Looper.getMainLooper())
                    );
                    // Waits at most copyTimeoutSeconds for the copy; on timeout the loop moves on
                    // to the next view.
                    latch.await(copyTimeoutSeconds, TimeUnit.SECONDS);
                } catch (Exception e) {
                    ULog.error(Page.TAG, "Cannot PixelCopy for " + surfaceView, e);
                }
            }
        }
        // The UI thread changes the views, so they are drawn there while this thread waits. A
        // drawing exception is thrown again here, as if the draw had run on this thread.
        final CountDownLatch drawn = new CountDownLatch(1);
        final RuntimeException[] drawError = new RuntimeException[1];
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The layer uses the capture paint, and restore composites it onto the canvas.
                canvas.saveLayer(null, paint);
                rootView.draw(canvas);
                canvas.restore();
            } catch (RuntimeException e) {
                drawError[0] = e;
            } finally {
                drawn.countDown();
            }
        });
        try {
            // Also bounded by copyTimeoutSeconds; an interrupt keeps the flag set and ends the
            // wait early.
            drawn.await(copyTimeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (drawError[0] != null) {
            throw drawError[0];
        }
    }

    /**
     * Collects the chain from the view up to rootView, then applies position, translation,
     * rotation and scale outermost first. Padding is not added, as layout positions include it. Each level adds a
     * canvas.save that the caller's restoreToCount pops.
     */
    private Matrix buildViewMatrix(Canvas canvas, View rootView, View view) {
        Matrix matrix = new Matrix();
        float translateX = 0;
        float translateY = 0;

        // view must lie inside rootView, otherwise the parent walk leaves the hierarchy before
        // reaching it.
        LinkedList<View> stack = new LinkedList<>();
        stack.add(view);
        View parent = (View) view.getParent();
        while (parent != rootView) {
            stack.add(parent);
            parent = (View) parent.getParent();
        }

        // Reversed so the child of rootView comes first; example: a view at left 10 inside a group
        // at left 100 is translated by 100 and then by 10, ending at 110.
        Collections.reverse(stack);
        for (View parentView : stack) {
            canvas.save();
            translateX = 0;
            translateY = 0;
            // The offset resets per level because each level's left and top are relative to its
            // own parent, and the canvas composes the levels.
            translateX += parentView.getLeft() + parentView.getTranslationX();
            translateY += parentView.getTop() + parentView.getTranslationY();
            canvas.translate(translateX, translateY);
            canvas.rotate(parentView.getRotation(), parentView.getPivotX(), parentView.getPivotY());
            canvas.scale(parentView.getScaleX(), parentView.getScaleY());

            matrix.postTranslate(translateX, translateY);
            matrix.postRotate(parentView.getRotation(), parentView.getPivotX(), parentView.getPivotY());
            matrix.postScale(parentView.getScaleX(), parentView.getScaleY());
        }

        return matrix;
    }
}
