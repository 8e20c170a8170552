package com.melritec.nsh;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.HardwareRenderer;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.NodeSizes;
import unnamed.SwitchPropertyMappers;
import unnamed.ViewAttrMappers;

// Renders drawings into pixel buffers: the drawing is recorded into a render
// node, which a hardware renderer draws into an image reader.
@TargetApi(Build.VERSION_CODES.Q)
final class Pictures {
    /**
     * One node is reused for every take and is the renderer's content root.
     */
    private final RenderNode node = SwitchPropertyMappers.createRenderNode();

    /**
     * The renderer and reader are rebuilt only when the size changes.
     */
    private HardwareRenderer renderer;
    private ImageReader reader;
    private int width;
    private int height;

    public Pictures() {}

    public static boolean supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public interface Drawing {
        void draw(Canvas canvas);
    }

    // Frees the renderer and the reader; the next take makes new ones.
    public void release() {
        if (renderer != null) {
            renderer.destroy();
        }
        if (reader != null) {
            reader.close();
        }
        renderer = null;
        reader = null;
    }

    public interface Sink {
        void take(ByteBuffer pixels, int width, int height, int rowBytes);
    }

    // Records the drawing, renders it and hands the pixels to the sink.
    // Returns false when nothing was rendered.
    public boolean take(int width, int height, Drawing drawing, Sink sink) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        NodeSizes.setNodePosition(node, width, height);
        RecordingCanvas canvas = node.beginRecording(width, height);
        try {
            drawing.draw(canvas);
        } finally {
            node.endRecording();
        }
        try {
            // The drawing is already recorded into the node, so a rebuilt renderer draws it
            // straight away.
            if (reader == null || this.width != width || this.height != height) {
                release();
                reader = ViewAttrMappers.createImageReader(width, height);
                ViewAttrMappers.emptyAction();
                ViewAttrMappers.disableOpaque(renderer = SwitchPropertyMappers.createHardwareRenderer());
                renderer.setSurface(reader.getSurface());
                renderer.setContentRoot(node);
                this.width = width;
                this.height = height;
            }
            ViewAttrMappers.syncAndDrawFrame(ViewAttrMappers.setWaitForPresent(renderer.createRenderRequest()));
            // Returns the newest image and drops older ones; null when no frame arrived.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return false;
            }
            try {
                Image.Plane plane = image.getPlanes()[0];
                // The buffer is valid only until the image is closed, so the sink must copy what
                // it needs. The row stride can exceed the width times the pixel size.
                sink.take(plane.getBuffer(), width, height, plane.getRowStride());
            } finally {
                image.close();
            }
            return true;
        } catch (RuntimeException e) {
            Log.w("nsh", "shader: no picture: " + e.getMessage());
            release();
            return false;
        }
    }

    // Draws what lies behind the view in its window, in the view's
    // coordinates. Does nothing unless the view hangs below its root view.
    public static void drawBehind(Canvas canvas, View view) {
        View root = view.getRootView();
        if (!(root instanceof ViewGroup) || root == view) {
            return;
        }
        ArrayList<View> path = new ArrayList<>();
        // Collects the chain of parents, root first and the view last.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            path.add(0, v);
        }
        if (path.get(0) != root) {
            return;
        }
        int[] here = new int[2];
        int[] there = new int[2];
        view.getLocationInWindow(here);
        root.getLocationInWindow(there);
        int count = canvas.save();
        // A view at (100, 200) in a window whose root sits at (0, 0) shifts by (-100, -200), so
        // the root's content lines up with the view's origin.
        canvas.translate(there[0] - here[0], there[1] - here[1]);
        Backdrop.behind(canvas, path, 0);
        canvas.restoreToCount(count);
    }

    // Draws the given views at their screen positions relative to root.
    public static void drawViews(Canvas canvas, View root, View... views) {
        // Screen coordinates line up views even across windows.
        int[] mine = new int[2];
        int[] theirs = new int[2];
        root.getLocationOnScreen(mine);
        for (View view : views) {
            // Skips missing views and views without width.
            if (view == null || view.getWidth() <= 0) {
                continue;
            }
            view.getLocationOnScreen(theirs);
            int count = canvas.save();
            canvas.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
            view.draw(canvas);
            canvas.restoreToCount(count);
        }
    }
}
