package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.tapsdk.tapad.internal.platform.PlatformFacade;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.utils.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import unnamed.CaptureRunnable;
import unnamed.CloudSaveTask;
import unnamed.PixelCopyTask;

/**
 * 负责采集、编码和上报展示截图。
 */
public final class ScreenshotCapture {

    /**
     * 逐级编码质量档位。
     */
    public static final int[] QUALITIES = {72, 64, 56, 48, 40};

    /**
     * 截图位图配置。
     */
    public static final Bitmap.Config CONFIG = Bitmap.Config.RGB_565;

    /**
     * 主线程调度器。
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public volatile boolean destroyed;

    /** Set once the shown ad's exposure was reported (NoticeReporter.markExposed). */
    public volatile boolean reported;

    /**
     * 提交到工作线程执行。
     */
    public final void requestCapture(AdSessionBase ad, View view) {
        // Once destroyed, no capture is scheduled. Otherwise the work is posted to the worker
        // rather than run on the caller's thread.
        if (destroyed) {
            return;
        }
        DirichletRuntime.getInstance().postToWorker(new CaptureRunnable(this, ad, view, 1));
    }

    /**
     * A delay of zero or less turns the delayed capture off entirely; only a positive delay
     * schedules one on the main thread.
     */
    public final void captureDelayed(AdData data, View view) {
        long delay = RuntimeBridge.getCaptureDelay(data.getDelayPolicy());
        if (delay <= 0 || destroyed) {
            return;
        }
        MAIN_HANDLER.postDelayed(new CaptureRunnable(this, data, view, 0), delay);
    }

    public final void captureScreenshot(AdData data, View view) {
        if (destroyed) {
            return;
        }
        Activity activity = PlatformFacade.currentActivity();
        // Elapsed time is passed as 0 here, so reportResult leaves the "delay" key out of the
        // report.
        if (ActivityUtils.isActivityGone(activity)) {
            reportResult(data, view, activity, 1, "Activity is null or destroyed.", 0L);
            return;
        }

        // Despite its name, "delay" holds the capture start time. Every later "delay" value is the
        // time elapsed since this moment, floored at 0.
        long delay = System.currentTimeMillis();
        CaptureRequest request = new CaptureRequest(this, data, view, activity, delay);
        if (activity.isFinishing() || activity.isDestroyed()) {
            request.fail(1, "Activity is finishing or destroyed.");
            return;
        }

        // 截取整个窗口的根视图，而不是只截取广告视图。
        Window window = activity.getWindow();
        if (window == null) {
            request.fail(1, "Activity window is null.");
            return;
        }

        View decor = window.getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // Size falls back in turn from the decor view, to the root view, to the measured size. It
        // fails only if all three give a zero or negative dimension.
        if (width <= 0 || height <= 0) {
            View root = decor.getRootView();
            if (root != null) {
                width = root.getWidth();
                height = root.getHeight();
            }
        }
        if (width <= 0 || height <= 0) {
            width = decor.getMeasuredWidth();
            height = decor.getMeasuredHeight();
        }
        if (width <= 0 || height <= 0) {
            request.fail(2, "View size is invalid.");
            return;
        }
        // PixelCopy from a Window needs API 26. Older devices draw the decor view into a bitmap
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPixelCopy(window, decor, width, height, request);
            return;
        }
        Bitmap bitmap = renderViewToBitmap(decor, width, height);
        if (bitmap != null) {
            // This bitmap is already scaled and in RGB_565, so encodeAndReport does not redraw it.
            // For example, 259x576 has a long side of 576, so the scale stays 1.
            encodeOnWorker(bitmap, data, view, activity, delay);
        } else {
            request.fail(3, "Failed to capture view.");
        }
    }

    public final void encodeAndReport(Bitmap bitmap, AdData data, View view, Activity activity, long delay) {
        // If destroyed, the bitmap is still recycled, but nothing is reported.
        if (destroyed) {
            recycleBitmap(bitmap);
            return;
        }
        Bitmap target = bitmap;
        if (target != null && !target.isRecycled()) {
            int width = target.getWidth();
            int height = target.getHeight();
            if (width > 0 && height > 0) {
                int full = Math.max(width, height);
                float scale = 1.0F;
                // Same scaling rule as renderViewToBitmap. 1080x2400 gives 0.24 and becomes
                // 259x576. 720x2880 would give a 144 short side, so it uses 256/720 and becomes
                // 256x1024.
                if (full > 576) {
                    int min = Math.min(width, height);
                    scale = 576.0F / full;
                    // 短边缩放后不足 256 时，改按短边 256 计算缩放比例（不放大）。
                    if (min > 0 && min * scale < 256.0F) {
                        scale = Math.min(1.0F, 256.0F / min);
                    }
                }
                // PixelCopy output is ARGB_8888, so it is always redrawn here into RGB_565, even
                // when the scale is 1.
                if (scale < 0.999F || target.getConfig() != CONFIG) {
                    Bitmap scaled = null;
                    try {
                        int newWidth = Math.max(1, Math.round(width * scale));
                        int newHeight = Math.max(1, Math.round(height * scale));
                        scaled = Bitmap.createBitmap(newWidth, newHeight, CONFIG);
                        Canvas canvas = new Canvas(scaled);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        canvas.drawBitmap(target, new Rect(0, 0, width, height), new Rect(0, 0, newWidth, newHeight), paint);
                        // The source is recycled only after a successful draw. If the draw fails,
                        // the unscaled original is still encoded.
                        recycleBitmap(target);
                        target = scaled;
                    } catch (OutOfMemoryError | Exception ignored) {
                        recycleBitmap(scaled);
                    }
                }
            }
        }
        try {
            byte[] compressed = compressToLimit(target);
            // A null result from compression becomes an empty string and is reported as encode
            // failure code 3.
            String base64 = compressed == null ? "" : Base64.encodeToString(compressed, Base64.NO_WRAP);
            if (base64.isEmpty()) {
                reportResult(data, view, activity, 3, "Screenshot encode failed.", Math.max(0L, System.currentTimeMillis() - delay));
                return;
            }

            HashMap<String, Object> params = NoticeReporter.buildTrackingMap(data, 0, "", activity, view);
            params.put("ss_base64", base64);
            params.put("width", target.getWidth());
            params.put("height", target.getHeight());
            params.put("delay", Math.max(0L, System.currentTimeMillis() - delay));
            // ss_size counts the Base64 text, which is about 4/3 of the compressed byte count.
            params.put("ss_size", base64.getBytes(StandardCharsets.UTF_8).length);

            MediationRuntimeBridge.reportFacts(52, params);
        } catch (OutOfMemoryError | Exception e) {
            reportResult(data, view, activity, 3, "Screenshot encode failed.", Math.max(0L, System.currentTimeMillis() - delay));
        } finally {
            // Runs on every path, including the early return on an empty encode, so the final
            // bitmap is always recycled.
            recycleBitmap(target);
        }
    }

    public static void reportPixelCopy(CaptureRequest request, Bitmap bitmap, View view, int width, int height, int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            // On success, ownership of the bitmap passes to encodeOnWorker.
            request.capture.encodeOnWorker(bitmap, request.data, request.view, request.activity, request.delay);
        } else {
            // PixelCopy 失败时回退到视图绘制。
            Bitmap fallback = renderViewToBitmap(view, width, height);
            // The failed copy's bitmap is dropped. Only the fallback drawing, if any, is encoded.
            recycleBitmap(bitmap);
            if (fallback != null) {
                request.capture.encodeOnWorker(fallback, request.data, request.view, request.activity, request.delay);
            } else {
                request.fail(3, "PixelCopy failed: " + copyResult);
            }
        }
    }

    public final void encodeOnWorker(Bitmap bitmap, AdData data, View view, Activity activity, long delay) {
        boolean accepted = DirichletRuntime.getInstance().postToWorker(new CloudSaveTask(this, bitmap, data, view, activity, delay, 1));
        // If the worker does not accept the task, no one else holds this bitmap, so it is recycled
        // here before the failure is reported.
        if (!accepted) {
            recycleBitmap(bitmap);
            reportResult(data, view, activity, 3, "Screenshot worker unavailable.", Math.max(0, System.currentTimeMillis() - delay));
        }
    }

    public final void reportResult(AdData data, View view, Activity activity, int code, String detail, long delay) {
        if (destroyed) {
            return;
        }
        HashMap<String, Object> params = NoticeReporter.buildTrackingMap(data, code, detail, activity, view);
        // Zero or negative elapsed times are left out of the report rather than sent as 0.
        if (delay > 0) {
            params.put("delay", delay);
        }
        MediationRuntimeBridge.reportFacts(52, params);
    }

    public static void requestPixelCopy(Window window, View view, int width, int height, CaptureRequest request) {
        Bitmap bitmap;
        try {
            // Full-size ARGB_8888 buffer. It is downscaled and converted later in encodeAndReport.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            request.fail(3, "Out of memory when creating bitmap.");
            return;
        }
        try {
            // The result is delivered on the main looper. If the request throws, for example
            // because the window has no surface, the view-drawing fallback below is used instead.
            PixelCopy.request(window, bitmap, new PixelCopyTask(request, bitmap, view, width, height), MAIN_HANDLER);
        } catch (Exception e) {
            Bitmap fallback = renderViewToBitmap(view, width, height);
            recycleBitmap(bitmap);
            if (fallback != null) {
                request.capture.encodeOnWorker(fallback, request.data, request.view, request.activity, request.delay);
            } else {
                request.fail(3, "PixelCopy request failed.");
            }
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap renderViewToBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        // Long side capped at 576 px, with the short side kept at 256 px or more. Example:
        // 200x1000 would give 0.576, but 256/200 is over 1, so the scale clamps to 1 and the
        // bitmap stays 200x1000.
        int scaledMax = 576;
        int full = Math.max(width, height);
        float scale = 1.0F;
        if (full > scaledMax) {
            int min = Math.min(width, height);
            scale = scaledMax / (float) full;
            if (min > 0 && min * scale < 256.0F) {
                scale = Math.min(1.0F, 256.0F / min);
            }
        }
        int bitmapWidth = Math.max(1, Math.round(width * scale));
        int bitmapHeight = Math.max(1, Math.round(height * scale));
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, CONFIG);
            Canvas canvas = new Canvas(bitmap);
            // The canvas is scaled so the view draws at its own size into the smaller bitmap.
            if (scale < 1.0F) {
                canvas.scale(scale, scale);
            }
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | Exception ignored) {
            recycleBitmap(bitmap);
            return null;
        }
    }

    public static byte[] compressToLimit(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // WEBP is deprecated from API 30, so WEBP_LOSSY is used there.
        Bitmap.CompressFormat fmt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Bitmap.CompressFormat.WEBP_LOSSY
                : Bitmap.CompressFormat.WEBP;
        byte[] last = null;
        int[] qualities = QUALITIES;
        for (int i = 0; i < qualities.length; i++) {
            int quality = qualities[i];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes;
            if (bitmap.compress(fmt, quality, out)) {
                bytes = out.toByteArray();
            } else {
                bytes = null;
            }
            // Failed or empty compressions are skipped. If every quality fails, the result is
            // null.
            if (bytes == null || bytes.length == 0) {
                continue;
            }
            // 输出不超过大小上限时立即采用；所有档位都超限时返回最小的非空输出。
            if (last == null || bytes.length < last.length) {
                last = bytes;
            }
            // The size limit is 49152 bytes, which is 48 KiB.
            if (bytes.length <= 49152) {
                return bytes;
            }
        }
        return last;
    }
}
