/*
 * Both load methods create an ImageLoadTask and hand it to start. start answers from ImageCache
 * when it can; otherwise it reads and decodes on a two-thread pool. finish posts every result to
 * the main thread, where the task's finished flag lets the callback run at most once and never
 * after a cancel. The view variant keeps one task per view in viewLoads and cancels the earlier
 * one. It paints only if the finished task is still that view's entry.
 */
package com.tapsdk.tapad.internal.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tapsdk.tapad.internal.network.utils.HttpsConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads creative images off the main thread, scaled down to the size asked for, through the
 * memory cache. A load into a view belongs to that view until it finishes or another load or a
 * cancel replaces it.
 */
public final class ImageLoader {
    /**
     * Two worker threads run reads and decodes; further loads wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Limit on raw bytes read from a file or connection: 16,777,216 bytes.
     */
    private static final int MAX_BYTES = 16 * 1024 * 1024;
    /** Each view's current load; touched on the main thread only. */
    private static final Map<ImageView, ImageLoadTask> viewLoads = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static ImageLoadTask load(Context context, ImageSource source, ImageLoadOptions options, ImageLoadCallback callback) {
        ImageLoadTask task = new ImageLoadTask();
        start(task, source, options, callback);
        return task;
    }

    /** Shows the placeholder, then the image (or the error drawable) in the view. */
    public static ImageLoadTask load(ImageView view, ImageSource source, ImageLoadOptions options, ImageLoadCallback callback) {
        // The earlier task is cancelled, which sets its finished flag, so its callback can no
        // longer paint this view.
        cancel(view);
        ImageLoadTask task = new ImageLoadTask();
        viewLoads.put(view, task);
        if (options.placeholderRes != 0) {
            view.setImageResource(options.placeholderRes);
        }
        start(task, source, options, (done, bitmap, error) -> {
            // Paints only while this task is still the view's entry, and drops the entry so a
            // later cancel(view) has nothing to cancel. The caller's callback runs either way.
            if (viewLoads.get(view) == done) {
                viewLoads.remove(view);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (options.errorRes != 0) {
                    view.setImageResource(options.errorRes);
                }
            }
            if (callback != null) {
                callback.onLoaded(done, bitmap, error);
            }
        });
        return task;
    }

    public static void cancel(ImageView view) {
        ImageLoadTask task = viewLoads.remove(view);
        if (task != null) {
            task.cancel();
        }
    }

    private static void start(ImageLoadTask task, ImageSource source, ImageLoadOptions options, ImageLoadCallback callback) {
        // Each requested size is cached apart. For example, key "a.png" at 100x50 becomes
        // "a.png#100x50", and ImageCache.evict removes all sizes by the "#" prefix.
        String cacheKey = source.key + "#" + options.widthPx + "x" + options.heightPx;
        Bitmap cached = ImageCache.get(cacheKey);
        if (cached != null) {
            // A cache hit still goes through finish, so the callback always arrives on the main
            // thread after load has returned, never inside it.
            finish(task, cached, null, callback);
            return;
        }
        // Keeping the Future lets task.cancel interrupt the work. A cancel that comes before this
        // assignment finds no Future, but the finished flag it set still blocks the callback.
        task.work = executor.submit(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = decode(read(source), options);
                // decode throws instead of returning null, so only a real bitmap reaches the
                // cache.
                ImageCache.put(cacheKey, bitmap);
            } catch (Exception failed) {
                error = failed;
            }
            // Runs on the worker after success or failure, so the callback gets either the bitmap
            // or the exception.
            finish(task, bitmap, error, callback);
        });
    }

    private static void finish(ImageLoadTask task, Bitmap bitmap, Exception error, ImageLoadCallback callback) {
        mainHandler.post(() -> {
            // Only the first compareAndSet wins. If cancel already set the flag, the result is
            // dropped.
            if (task.finished.compareAndSet(false, true) && callback != null) {
                callback.onLoaded(task, bitmap, error);
            }
        });
    }

    private static byte[] read(ImageSource source) throws IOException {
        // Bytes in hand come first, then the file path, then the URL.
        if (source.bytes != null) {
            return source.bytes;
        }
        if (source.path != null) {
            try (InputStream in = new FileInputStream(source.path)) {
                return readAll(in);
            }
        }
        HttpURLConnection connection = HttpsConnectionFactory.createConnection(new URL(source.url));
        try {
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            int status = connection.getResponseCode();
            // Any status outside 200..299 fails the load; for example, 304 / 100 is 3.
            if (status / 100 != 2) {
                throw new IOException("image http " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on both the success and the failure path.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Checked before writing, so the buffer never grows past MAX_BYTES; exactly MAX_BYTES
            // is accepted.
            if (out.size() + read > MAX_BYTES) {
                throw new IOException("image too large");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] bytes, ImageLoadOptions options) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        int sample = 1;
        // Halves the size while both sides stay at least the size asked for.
        while (options.widthPx > 0 && options.heightPx > 0
                && bounds.outWidth / (sample * 2) >= options.widthPx && bounds.outHeight / (sample * 2) >= options.heightPx) {
            // Example: a 1000x800 image asked at 200x150. 500x400 fits, so sample becomes 2;
            // 250x200 fits, so sample becomes 4; 125 is below 200, so the loop stops and the
            // decode is about 250x200. A zero width or height skips the loop and decodes at full
            // size.
            sample *= 2;
        }
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
        if (bitmap == null) {
            // A null decode means the bytes are not a readable image; throwing sends the load down
            // the error path.
            throw new IOException("not an image");
        }
        return bitmap;
    }
}
