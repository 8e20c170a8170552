/*
 * Loads images by URI for callers that may wait on one source at several sizes, answering at once
 * from a memory cache of decoded bitmaps when it can and otherwise through callbacks. Requests are
 * keyed by size, blur and URI in the inflight map, while downloads are keyed by URI alone, so
 * every size of one source shares one byte fetch run on POOL. Fetched bytes are posted to the
 * main-thread Handler, then each waiting key is decoded on DECODE as SVG, animated or plain
 * bitmap, and the result is posted back and handed out through the load epoch. Each Download and
 * Inflight records the generation it began under, and results from an older generation or from a
 * request since withdrawn are dropped. The two maps hold no lock; worker threads reach them only
 * through main.post.
 */
package com.melritec.nsh;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.CodeUtils;

final class Images {
    /**
     * Response headers, in lower case, that cacheHeaders passes to the disk cache; every other
     * header is left out.
     */
    private static final String[] CACHE_HEADERS = {
            "cache-control", "expires", "date", "age", "etag", "last-modified", "vary", "pragma",
    };
    /**
     * read checks the count before following, so the 21st redirect status fails with "redirect
     * from".
     */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Runs download tasks; their Task handles are kept in Download so they can be promoted or
     * cancelled.
     */
    private static final ImageScheduler POOL = new ImageScheduler(4, 3, 2, "nsh-images");
    /**
     * Runs decodes and size probes off the main thread; measure is always submitted at priority 2.
     */
    private static final ImageScheduler DECODE = new ImageScheduler(2, 1, 1, "nsh-images-decode");
    /**
     * A single thread that runs the disconnects of stopped downloads, so stop never calls
     * disconnect on its caller's thread.
     */
    private static final ExecutorService CLOSE = Executors.newSingleThreadExecutor(daemon("nsh-images-close"));
    /**
     * Decoded bitmaps keyed by key(), limited to an eighth of the heap or 96 MiB, whichever is
     * less: a 512 MiB heap gives 64 MiB, while a 1 GiB heap hits the 96 MiB cap.
     */
    private static final LruCache<String, Image> CACHE = new LruCache<String, Image>((int)Math.min(Runtime.getRuntime().maxMemory() / 8L, 96L << 20)) {
        @Override
        public int sizeOf(String key, Image value) {
            // The cast holds because finish stores only images whose content is a Bitmap; the
            // weight is the bitmap's allocated bytes.
            return ((Bitmap)value.content).getAllocationByteCount();
        }
    };
    /**
     * Raw bodies keyed by URI, up to 32 MiB; bytesReady adds one only when a size query shared the
     * download, and finish removes it once an image of that URI decodes.
     */
    private static final LruCache<String, byte[]> DATA = new LruCache<String, byte[]>(32 << 20) {
        @Override
        public int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
    /**
     * Minimum milliseconds between two progress posts while a body streams in.
     */
    private static final long PROGRESS_INTERVAL = 100L;
    /**
     * Decides each HTTP redirect; the default returns null, so every redirect fails as not
     * granted.
     */
    volatile Redirects redirects = (current, location) -> null;
    /**
     * Supplies data: and blob: bodies; the default answers null, so read fails for both schemes.
     */
    volatile Inline inline = Images::nullBytes;

    /**
     * Opens local media paths; the default throws, so every URI outside the other schemes fails
     * until a reader is set.
     */
    volatile Local local = path -> {
        throw new FileNotFoundException("no app reads local media: " + path);
    };
    /**
     * Optional HTTP cache; read copies the field once per call, so a swap mid-download does not
     * mix two caches.
     */
    volatile DiskCache disk = null;
    private final AssetReader assets;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Pending decodes keyed by key(); a Download lists these keys, and finish removes the entry
     * before any answer is given.
     */
    private final HashMap<String, Inflight> inflight = new HashMap<>();
    /**
     * Active fetches keyed by URI alone, so requests for one source at different sizes share one
     * download.
     */
    private final HashMap<String, Download> downloads = new HashMap<>();
    /**
     * Every request and download records the generation from beginRequest, and results whose
     * generation is no longer current are dropped.
     */
    private final ImageLoadEpoch epoch = new ImageLoadEpoch();

    /**
     * Receives the final image, or a null image with an error text, on the main thread through the
     * epoch.
     */
    public interface Callback {
        void done(Image image, String error);

        /**
         * Gets the bytes received and the Content-Length, which is 0 when the server sent none;
         * the default ignores it.
         */
        default void progress(long bytes, long contentLength) {
        }
    }

    /**
     * Answer to info(): the source's width and height, or 0 by 0 with an error text on failure.
     */
    public interface InfoCallback {
        void done(int width, int height, String error);
    }

    /**
     * Reads asset:/ URIs; the whole URI is passed, and a null answer makes read throw
     * FileNotFoundException.
     */
    public interface AssetReader {
        byte[] read(String logicalPath);
    }

    /**
     * Given the URL just requested and its Location header, returns the next URL to fetch, or null
     * to refuse the redirect.
     */
    public interface Redirects {
        String next(String current, String location);
    }

    public interface Inline {
        byte[] bytes(String src);
    }

    /**
     * Opens the path that LocalMediaPath.of derives from a local media URI; read closes the
     * stream.
     */
    public interface Local {
        InputStream open(String path) throws IOException;
    }

    /**
     * HTTP cache consulted by read: lookup returns a byte[] body to use as is, a String[] of name,
     * value request headers for revalidation, or anything else for a plain fetch.
     */
    public interface DiskCache {
        Object lookup(String url);

        /**
         * Told each fetch outcome: status 0 with null headers when no status arrived, 304 or an
         * error status with a null body, or a success with its body; for the first two, a non-null
         * return is used as the body.
         */
        byte[] complete(String url, int status, String[] headers, byte[] body);
    }

    public Images(AssetReader assets) {
        this.assets = assets;
    }

    /**
     * maxSize 200 with no blur on URI u gives "200@u", with blur 8 "200@8@u"; a blur of 0 or less
     * leaves the blur part out.
     */
    public static String key(String url, int maxSize, int blurSize) {
        return blurSize > 0 ? maxSize + "@" + blurSize + "@" + url : maxSize + "@" + url;
    }

    /**
     * True for URIs outside http, https, asset, data and blob, which read opens as local media;
     * such URIs skip both CACHE and DATA.
     */
    private static boolean scoped(String url) {
        return !url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("asset:/") && !url.startsWith("data:")
                && !url.startsWith("blob:");
    }

    /**
     * A decoded result: content is a Bitmap or an animated Drawable, and for bitmap and animated
     * decodes width and height are the source's size rather than the decoded pixel size.
     */
    public static final class Image {
        final Object content;
        final int width;
        final int height;

        /** Vector sources leave vector + the source's intrinsic W x H here. */
        final boolean vector;
        final float intrinsicWidth;
        final float intrinsicHeight;

        public Image(Object content, int width, int height) {
            this(content, width, height, false, 0f, 0f);
        }

        public Image(Object content, int width, int height, boolean vector, float intrinsicWidth,
                     float intrinsicHeight) {
            this.content = content;
            this.width = width;
            this.height = height;
            this.vector = vector;
            this.intrinsicWidth = intrinsicWidth;
            this.intrinsicHeight = intrinsicHeight;
        }
    }

    /**
     * One fetch of a URI's bytes, shared by every key and size query joined to it. stop sets
     * cancelled, which read polls on the worker, and read records connection so the close thread
     * can disconnect it.
     */
    public static final class Download {
        final long generation;
        final List<String> keys = new ArrayList<>();
        final List<InfoCallback> infos = new ArrayList<>();
        volatile HttpURLConnection connection;
        ImageScheduler.Task task;
        volatile boolean cancelled;

        public Download(long generation) {
            this.generation = generation;
        }
    }

    /**
     * One pending decode for a key, shared by every Callback that asked for the same URI, size and
     * blur in the current generation.
     */
    public static final class Inflight {
        final String key;
        final String uri;
        final int maxPx;
        final int blurPx;
        final long generation;
        volatile ImageScheduler.Task decode;
        final List<Callback> waiters = new ArrayList<>();

        // Scheduler priority
        int priority;

        public Inflight(String key, String uri, int maxPx, int blurPx, long generation, int priority) {
            this.key = key;
            this.uri = uri;
            this.maxPx = maxPx;
            this.blurPx = blurPx;
            this.generation = generation;
            this.priority = priority;
        }
    }

    /**
     * Cancels every pending decode and stops every download, then empties both maps before handing
     * generation to the epoch. No waiter is called back; late results fail the identity checks in
     * bytesReady and finish because the maps no longer hold their objects.
     */
    public void appStopped(long generation) {
        for (Inflight request : inflight.values()) {
            ImageScheduler.Task decode = request.decode;
            if (decode != null) {
                drop(decode);
            }
        }
        inflight.clear();
        for (Download download : downloads.values()) {
            stop(download);
        }
        downloads.clear();
        epoch.resume(generation);
    }

    /**
     * Withdraws one callback. The decode ends only when this was the key's last waiter, and the
     * download only when it then has no other keys and no size queries. remove drops a single
     * occurrence, so a callback added twice must be cancelled twice.
     */
    public void cancel(String uri, int maxPx, int blurPx, Callback callback) {
        String key = key(uri, maxPx, blurPx);
        Inflight request = inflight.get(key);
        if (request == null) {
            return; /* already answered */
        }
        request.waiters.remove(callback);
        if (!request.waiters.isEmpty()) {
            return; /* other nodes still wait: shared decode / coalesced download live on */
        }
        inflight.remove(key);
        ImageScheduler.Task decode = request.decode;
        if (decode != null) {
            drop(decode);
        }
        Download download = downloads.get(uri);
        if (download == null) {
            return;
        }
        download.keys.remove(key);
        if (download.keys.isEmpty() && download.infos.isEmpty()) {
            downloads.remove(uri);
            stop(download);
        }
    }

    /**
     * Queues a size query at priority 2 with no key, so it never touches CACHE or inflight; the
     * answer comes through measure.
     */
    public void info(String uri, InfoCallback callback) {
        long generation = epoch.beginRequest();
        if (generation != -1L) {
            fetch(uri, null, callback, generation, 2);
        }
    }

    public long invalidateLoad() {
        return epoch.invalidate();
    }

    /**
     * A smaller number is more urgent, so the stored priority only ever decreases here. The decode
     * and download tasks are still promoted with the given value even when it is not lower.
     */
    public void promote(String uri, int maxPx, int blurPx, int priority) {
        String key = key(uri, maxPx, blurPx);
        Inflight request = inflight.get(key);
        if (request == null) {
            return;
        }
        if (priority < request.priority) {
            request.priority = priority;
        }
        ImageScheduler.Task decode = request.decode;
        if (decode != null) {
            DECODE.promote(decode, priority);
        }
        Download download = downloads.get(uri);
        if (download != null) {
            ImageScheduler.Task task = download.task;
            if (task != null) {
                POOL.promote(task, priority);
            }
        }
    }

    public Image request(String uri, int maxPx, int blurPx, Callback callback) {
        return request(uri, maxPx, blurPx, callback, 0);
    }

    /** A cached image at once, else null and the callback answers later. */
    public Image request(String uri, int maxPx, int blurPx, Callback callback, int priority) {
        // A -1 from beginRequest drops the request: null is returned and the callback is never
        // stored, so it is never called.
        long generation = epoch.beginRequest();
        if (generation == -1L) {
            return null;
        }
        String key = key(uri, maxPx, blurPx);
        // Local media never come from CACHE, so each request for them decodes again.
        Image image = scoped(uri) ? null : CACHE.get(key);
        if (image != null) {
            return image;
        }
        Inflight request = inflight.get(key);
        // Join only a pending decode of the current generation; a stale one is replaced by the put
        // below, and its late finish then finds a different entry and returns without answering
        // its waiters.
        if (request != null && epoch.isCurrent(request.generation)) {
            request.waiters.add(callback);
            // A joiner can only make the shared request more urgent, never less.
            if (priority < request.priority) {
                request.priority = priority;
            }
            ImageScheduler.Task decode = request.decode;
            if (decode != null) {
                DECODE.promote(decode, priority);
            }
            Download download = downloads.get(uri);
            if (download != null) {
                ImageScheduler.Task task = download.task;
                if (task != null) {
                    POOL.promote(task, priority);
                }
            }
            return null;
        }
        // First request for this key: it owns the new Inflight, and fetch serves cached bytes or
        // joins or starts the URI's download.
        Inflight created = new Inflight(key, uri, maxPx, blurPx, generation, priority);
        created.waiters.add(callback);
        inflight.put(key, created);
        fetch(uri, key, null, generation, priority);
        return null;
    }

    /**
     * Routes uri's bytes to one consumer; its callers set exactly one of key and callback. Bytes
     * come from DATA at once, else from the URI's current download or a new one on POOL. A
     * download of an older generation is stopped and replaced rather than joined, so it never
     * answers the newer request.
     */
    private void fetch(String uri, String key, InfoCallback callback, long generation, int priority) {
        if (!epoch.isCurrent(generation)) {
            return;
        }
        // A DATA hit skips the network; serve decodes or measures straight away.
        byte[] body = scoped(uri) ? null : DATA.get(uri);
        if (body != null) {
            serve(uri, body, key, callback, generation);
            return;
        }
        Download download = downloads.get(uri);
        if (download != null && !epoch.isCurrent(download.generation)) {
            stop(download);
            download = null;
        }
        if (download == null) {
            download = new Download(generation);
            downloads.put(uri, download);
            // A final copy for the lambda, since download is reassigned above.
            Download started = download;
            download.task = POOL.submit(priority, () -> load(uri, started));
        } else if (key != null) {
            ImageScheduler.Task task = download.task;
            if (task != null) {
                POOL.promote(task, priority);
            }
        }
        if (key != null) {
            download.keys.add(key);
        }
        if (callback != null) {
            download.infos.add(callback);
        }
    }

    /** Work thread: reads the body, then hands it to the main thread. */
    private void load(String uri, Download download) {
        byte[] body;
        String error;
        // Any Exception from read, the cancelled IOException included, becomes the error text.
        try {
            body = read(uri, download);
            error = null;
        } catch (Exception exception) {
            error = String.valueOf(exception);
            body = null;
        }
        byte[] result = body;
        String failure = error;
        // Both outcomes go to the main thread, where bytesReady works on the maps.
        main.post(() -> bytesReady(uri, download, result, failure));
    }

    /**
     * Main thread: hands one finished download to every key and size query that joined it. Each
     * key decodes the same body on its own, so three sizes of one image cost one fetch and three
     * decodes.
     */
    private void bytesReady(String uri, Download download, byte[] body, String error) {
        // A download stopped by cancel, appStopped or a stale replacement is no longer mapped, so
        // its late result is dropped without touching any waiter.
        if (downloads.get(uri) != download) {
            return;
        }
        // Removed even when stale, so the map never keeps a finished download.
        downloads.remove(uri);
        if (!epoch.isCurrent(download.generation)) {
            return;
        }
        // The raw body is kept only when a size query shared the download; local media are never
        // kept.
        if (body != null && !download.infos.isEmpty() && !scoped(uri)) {
            DATA.put(uri, body);
        }
        for (String key : download.keys) {
            if (body != null) {
                serve(uri, body, key, null, download.generation);
            } else {
                // A failed fetch answers every waiter of the key with a null image and the error
                // text.
                fail(key, error);
            }
        }
        for (InfoCallback callback : download.infos) {
            if (body != null) {
                serve(uri, body, null, callback, download.generation);
            } else {
                epoch.deliver(download.generation, () -> callback.done(0, 0, error));
            }
        }
    }

    private void fail(String key, String error) {
        Inflight request = inflight.get(key);
        if (request != null) {
            finish(request, null, error);
        }
    }

    /**
     * A size query goes to measure at priority 2; a key starts a decode at its Inflight's current
     * priority and records the Task so cancel and promote can reach it. A key whose Inflight is
     * gone is skipped.
     */
    private void serve(String uri, byte[] body, String key, InfoCallback callback, long generation) {
        if (callback != null) {
            DECODE.submit(2, () -> measure(uri, body, callback, generation));
            return;
        }
        Inflight request = inflight.get(key);
        if (request != null) {
            ImageScheduler.Task task = request.decode = DECODE.submit(request.priority,
                    () -> decodeRequest(uri, body, request));
            // If the Inflight was removed or replaced by the time the task is recorded, the new
            // decode is cancelled at once.
            if (inflight.get(key) != request) {
                drop(task);
            }
        }
    }

    /**
     * The flag is set first, then the task is cancelled and the connection closed on CLOSE. read
     * records its connection before checking the flag again, so either the later disconnect sees
     * the connection or read sees the flag.
     */
    private static void stop(Download download) {
        download.cancelled = true;

        ImageScheduler.Task task = download.task;
        if (task != null) {
            POOL.cancel(task, true);
        }

        /* disconnect on the close thread */
        CLOSE.execute(() -> disconnectQuietly(download));
    }

    private static void disconnectQuietly(Download download) {
        HttpURLConnection connection = download.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * A decode that still finishes posts to finish, which ignores it once the Inflight is no
     * longer mapped.
     */
    private static void drop(ImageScheduler.Task task) {
        DECODE.cancel(task, false);
    }

    private static byte[] nullBytes(String src) {
        return null;
    }

    /**
     * Sniffs animation without decoding: GIF by signature, WebP by the VP8X flags byte, PNG by
     * scanning chunks for acTL.
     */
    private static boolean animated(byte[] body) {
        /* GIF: always treated as animated */
        if (body.length > 6 && body[0] == 'G' && body[1] == 'I' && body[2] == 'F') {
            return true;
        }
        /* WebP: the VP8X extended header's animation bit (2) */
        if (body.length > 21 && body[0] == 'R' && body[1] == 'I' && body[2] == 'F' && body[3] == 'F'
                && body[8] == 'W' && body[9] == 'E' && body[10] == 'B' && body[11] == 'P'
                && body[12] == 'V' && body[13] == 'P' && body[14] == '8' && body[15] == 'X') {
            // Offset 20 is the first byte after the VP8X chunk header at 12 to 19, holding the
            // feature flags.
            return (body[20] & 0x02) != 0;
        }
        /* PNG: an acTL chunk before the first IDAT */
        if (body.length > 8 && (body[0] & 0xFF) == 0x89 && body[1] == 'P' && body[2] == 'N'
                && body[3] == 'G') {
            // Each PNG chunk is a 4-byte big-endian length, a 4-byte type, its data and a 4-byte
            // CRC, hence the step of 12 plus length: IHDR at 8 with length 13 puts the next chunk
            // at 33. A body that ends before IDAT returns false.
            for (int at = 8; at + 8 < body.length; ) {
                int length = (body[at] & 0xFF) << 24 | (body[at + 1] & 0xFF) << 16
                        | (body[at + 2] & 0xFF) << 8 | (body[at + 3] & 0xFF);
                String type = new String(body, at + 4, 4, StandardCharsets.US_ASCII);
                if (type.equals("acTL")) {
                    return true;
                }
                // acTL must come before image data, so reaching IDAT settles the file as still; a
                // length with the top bit set reads negative and also ends the scan.
                if (type.equals("IDAT") || length < 0) {
                    return false;
                }
                at += 12 + length;
            }
        }
        return false;
    }

    /**
     * Main thread: closes an Inflight once, caching a good Bitmap under its key and answering all
     * its waiters through the epoch. A superseded generation is neither cached nor answered.
     */
    private void finish(Inflight request, Image image, String error) {
        if (inflight.get(request.key) != request) {
            return; /* cancelled before the decode ran */
        }
        inflight.remove(request.key);
        if (!epoch.isCurrent(request.generation)) {
            return; /* superseded */
        }
        if (image != null && image.content instanceof Bitmap && !scoped(request.uri)) {
            CACHE.put(request.key, image);
        }
        // Any image of the URI makes the raw body unneeded; a later size query fetches again.
        if (image != null) {
            DATA.remove(request.uri);
        }
        epoch.deliver(request.generation, () -> {
            for (int index = 0; index < request.waiters.size(); index += 1) {
                /* each waiter after the first gets its own Drawable copy */
                Image share = image;
                // A Bitmap is shared as is; a Drawable has its own bounds and callback, so later
                // waiters get one from ConstantState, which for MovieDrawable decodes the GIF
                // again. The copy uses the three-argument constructor.
                if (index > 0 && image != null && image.content instanceof Drawable drawable) {
                    Drawable.ConstantState constant = drawable.getConstantState();
                    if (constant != null) {
                        share = new Image(constant.newDrawable(), image.width, image.height);
                    }
                }
                request.waiters.get(index).done(share, error);
            }
        });
    }

    private static IOException cancelled() {
        return new IOException("cancelled: nobody waits for this image any more");
    }

    /** Answers the size request on the main thread, through the epoch. */
    private void answer(InfoCallback callback, long generation, int width, int height, String error) {
        main.post(() -> epoch.deliver(generation, () -> callback.done(width, height, error)));
    }

    /**
     * Main thread: forwards byte counts to the waiters of each key whose Inflight has the
     * download's generation, so a newer Inflight for the key gets no stale progress.
     */
    private void progress(Download download, long bytes, long contentLength) {
        if (download.cancelled) {
            return;
        }
        epoch.deliver(download.generation, () -> {
            for (String key : download.keys) {
                Inflight request = inflight.get(key);
                if (request != null && request.generation == download.generation) {
                    for (Callback callback : request.waiters) {
                        callback.progress(bytes, contentLength);
                    }
                }
            }
        });
    }

    /** Collects the HTTP headers a disk cache keeps, as name, value pairs. */
    private static String[] cacheHeaders(HttpURLConnection connection) {
        // HttpURLConnection reports the status line under a null key, which is skipped; a header
        // with several values yields one pair per value.
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            String name = entry.getKey().toLowerCase(Locale.ROOT);
            for (String cached : CACHE_HEADERS) {
                if (cached.equals(name)) {
                    for (String value : entry.getValue()) {
                        headers.add(name);
                        headers.add(value);
                    }
                }
            }
        }
        return headers.toArray(new String[0]);
    }

    /** Work thread: the body behind uri, from inline data, assets, local media or HTTP. */
    private byte[] read(String uri, Download download) throws Exception {
        // current follows redirects while uri stays the disk cache's key, so lookup and complete
        // always name the first URL.
        String current = uri;
        if (download.cancelled) {
            throw cancelled();
        }
        if (uri.startsWith("data:") || uri.startsWith("blob:")) {
            byte[] body = inline.bytes(uri);
            if (body == null) {
                // For blob: a null answer is reported as a possibly revoked blob.
                throw new IOException(uri.startsWith("blob:") ? "no blob for " + uri + " (revoked?)"
                        : "malformed data: URI");
            }
            return body;
        }
        if (uri.startsWith("asset:/")) {
            byte[] body = assets.read(uri);
            if (body == null) {
                throw new FileNotFoundException(uri);
            }
            return body;
        }
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            // A download from an old generation is refused before the local file is opened.
            if (download.cancelled || !epoch.isCurrent(download.generation)) {
                throw cancelled();
            }
            String path = LocalMediaPath.of(uri);
            try (InputStream stream = local.open(path)) {
                return Net.readAll(stream);
            }
        }
        DiskCache disk = this.disk;
        Object cached = disk != null ? disk.lookup(uri) : null;
        if (cached instanceof byte[]) {
            // A byte[] from lookup is served without any network.
            return (byte[]) cached;
        }
        /* otherwise name, value pairs of request headers for revalidation */
        String[] requestHeaders = cached instanceof String[] ? (String[]) cached : null;
        int redirectCount = 0;
        HttpURLConnection connection = null;
        try {
            // One pass per hop; a redirect disconnects and continues with the next URL.
            while (true) {
                if (download.cancelled) {
                    throw cancelled();
                }
                connection = (HttpURLConnection) new URL(current).openConnection();
                // Recorded before the cancelled check so that stop's disconnect can reach it.
                download.connection = connection;
                if (download.cancelled) {
                    throw cancelled();
                }
                // Redirects are handled here so each one passes through redirects.next and counts
                // against MAX_REDIRECTS.
                connection.setInstanceFollowRedirects(false);
                // 30 s to connect and 60 s between reads.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                // Revalidation headers go on every hop, redirects included.
                if (requestHeaders != null) {
                    for (int index = 0; index + 1 < requestHeaders.length; index += 2) {
                        connection.setRequestProperty(requestHeaders[index], requestHeaders[index + 1]);
                    }
                }
                int status;
                try {
                    status = connection.getResponseCode();
                } catch (IOException exception) {
                    // With no status at all and no cancel, the disk cache is asked with status 0
                    // for a stored copy.
                    if (download.cancelled) {
                        throw exception;
                    }
                    /* offline: the disk cache may still serve a stale copy */
                    byte[] body = disk != null ? disk.complete(uri, 0, null, null) : null;
                    if (body != null) {
                        download.connection = null;
                        connection.disconnect();
                        return body;
                    }
                    throw exception;
                }
                // A missing Location or a 21st redirect ends the download.
                if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null || redirectCount >= MAX_REDIRECTS) {
                        throw new IOException("redirect from " + current);
                    }
                    current = redirects.next(current, location);
                    if (current == null) {
                        throw new IOException("redirect to " + location + " is not granted");
                    }
                    redirectCount++;
                    continue;
                }
                // The disk cache gets the status and headers and may return a body for either
                // case. Any status not handled above is read as a body.
                if (status == 304 || status >= 400) {
                    if (download.cancelled) {
                        throw cancelled();
                    }
                    byte[] body = disk != null ? disk.complete(uri, status, cacheHeaders(connection), null) : null;
                    if (body != null) {
                        download.connection = null;
                        connection.disconnect();
                        return body;
                    }
                    throw new IOException("HTTP " + status);
                }
                // getContentLengthLong gives -1 when unknown, mapped to 0, which received never
                // equals since each read adds at least one byte.
                long length = Math.max(0L, connection.getContentLengthLong());
                InputStream input = connection.getInputStream();
                // Pre-sizes to the declared length capped at 64 MiB, or 64 KiB when none was
                // given; the buffer still grows past either.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(
                        length > 0L ? (int) Math.min(length, 64L << 20) : 65536);
                byte[] chunk = new byte[32768];
                long reportedAt = 0L;
                int count;
                // read returns -1 at end of stream; the flag is checked after every chunk.
                while ((count = input.read(chunk)) > 0) {
                    if (download.cancelled) {
                        throw cancelled();
                    }
                    buffer.write(chunk, 0, count);
                    long now = SystemClock.uptimeMillis();
                    long received = buffer.size();
                    // reportedAt starts at 0, so the first chunk always reports; later posts are
                    // at least 100 ms apart, plus one when a known length is reached. If each read
                    // fills 32 KiB within 100 ms, a 102400-byte body reports at 32768 and 102400.
                    if (now - reportedAt >= PROGRESS_INTERVAL || received == length) {
                        main.post(() -> progress(download, received, length));
                        reportedAt = now;
                    }
                }
                if (download.cancelled) {
                    throw cancelled();
                }
                byte[] body = buffer.toByteArray();
                if (disk != null) {
                    // The body is stored; the return value is not used here.
                    disk.complete(uri, status, cacheHeaders(connection), body);
                }
                download.connection = null;
                connection.disconnect();
                return body;
            }
        } catch (Throwable throwable) {
            // On any failure, the cancelled exception included, the connection is released and the
            // error passes to load.
            download.connection = null;
            if (connection != null) {
                connection.disconnect();
            }
            throw throwable;
        }
    }

    /**
     * Work thread: tries SVG when the bytes look like markup, then an animated decode on API 28
     * and later when the sniff says animated, then a plain bitmap, each only after the one before
     * gave null. Out-of-memory is caught, so a huge image fails only its own request.
     */
    private void decodeRequest(String uri, byte[] body, Inflight request) {
        Image image = null;
        String error = null;
        try {
            if (maybeSvg(body)) {
                image = decodeSvg(body, request.maxPx, request.blurPx);
            }
            if (image == null && animated(body) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                image = decodeAnimated(body, request.maxPx);
            }
            if (image == null) {
                image = decode(body, request.maxPx, request.blurPx);
            }
            if (image == null) {
                error = "cannot decode " + uri;
            }
        } catch (Exception | OutOfMemoryError exception) {
            error = String.valueOf(exception);
        }
        /* client-touching: home thread; OOM must not kill the app */
        Image decoded = image;
        String failure = error;
        main.post(() -> finish(request, decoded, failure));
    }

    /**
     * GIF drawable over Movie, used by decodeAnimated below API 30. Frame time is uptime since
     * start, and draw keeps invalidating itself while running so each frame is drawn.
     */
    public static final class MovieDrawable extends Drawable implements Animatable {
        private final byte[] gif;
        private final Movie movie;
        private final int width;
        private final int height;
        private final Paint paint = new Paint();
        private boolean running;
        private long startedAt;

        private MovieDrawable(byte[] gif, Movie movie) {
            this.gif = gif;
            this.movie = movie;
            this.width = movie.width();
            this.height = movie.height();
        }

        /**
         * Null when Movie cannot parse the bytes or reports a non-positive size, so the scale
         * divisors in draw are never zero.
         */
        public static MovieDrawable open(byte[] body) {
            Movie movie = Movie.decodeByteArray(body, 0, body.length);
            if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
                return null;
            }
            return new MovieDrawable(body, movie);
        }

        /* GIF timing is cyclic: when not started the movie shows its first frame */
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int duration = movie.duration();
            // A 1000 ms loop 2350 ms after start shows time 350; a zero duration pins time 0.
            long elapsed = running ? SystemClock.uptimeMillis() - startedAt : 0L;
            movie.setTime(duration > 0 ? (int)(elapsed % duration) : 0);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // A 100 by 50 movie in 200 by 200 bounds scales by 2 across and 4 down.
            canvas.scale(bounds.width() / (float)width, bounds.height() / (float)height);
            movie.draw(canvas, 0f, 0f, paint);
            canvas.restore();
            if (running) {
                invalidateSelf();
            }
        }

        @Override
        public void start() {
            if (!running) {
                running = true;
                // Starting again after stop begins from time 0 rather than resuming.
                startedAt = SystemClock.uptimeMillis();
                invalidateSelf();
            }
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        /**
         * Each call builds a new State around the same byte array; copies share no pixels.
         */
        @Override
        public ConstantState getConstantState() {
            return new State(gif);
        }

        /** Copies decode the GIF again from its bytes. */
        public static final class State extends ConstantState {
            private final byte[] gif;

            public State(byte[] gif) {
                this.gif = gif;
            }

            @Override
            public Drawable newDrawable() {
                MovieDrawable copy = MovieDrawable.open(gif);
                if (copy == null) {
                    throw new IllegalStateException("cannot copy GIF");
                }
                return copy;
            }

            @Override
            public int getChangingConfigurations() {
                // No configuration change affects this drawable.
                return 0;
            }
        }
    }

    /**
     * ImageDecoder calls, reached only on API 28 and later.
     */
    public static final class Animated {
        /** Records the source size and picks a power-of-two sample size for maxPx. */
        private static void configureDecoder(int[] out, int maxPx, ImageDecoder decoder,
                                             ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
            // The pre-sampling size is what the Image reports.
            out[0] = info.getSize().getWidth();
            out[1] = info.getSize().getHeight();
            int long_ = Math.max(out[0], out[1]);
            int target = 1;
            // A 1000 by 600 source with maxPx 200 doubles to 2 (500 >= 200) and 4 (250 >= 200),
            // stops before 8 (125 < 200) and decodes about 250 by 150; maxPx 0 keeps 1.
            while (maxPx > 0 && long_ / (target * 2) >= maxPx) {
                target *= 2;
            }
            decoder.setTargetSampleSize(target);
        }

        /** Animated decode, already downsampled; null = cannot decode. */
        public static Image decode(byte[] body, int maxPx) throws IOException {
            ImageDecoder.Source source = ImageDecoder.createSource(java.nio.ByteBuffer.wrap(body));
            int[] out = new int[2];
            // The header listener runs inside decodeDrawable before pixels are decoded, so out is
            // filled when the Image is built.
            Drawable drawable = ImageDecoder.decodeDrawable(source,
                    (decoder, info, decodedSource) -> configureDecoder(out, maxPx, decoder, info, decodedSource));
            if (!(drawable instanceof AnimatedImageDrawable)) {
                return null; // static results keep the Bitmap path (blur included)
            }
            return new Image(drawable, out[0], out[1]);
        }

        private Animated() {
        }
    }

    private static Image decodeAnimated(byte[] body, int maxPx) throws IOException {
        // GIFs below API 30 go through MovieDrawable, which does not downsample; other formats use
        // ImageDecoder, and below API 28 the answer is null.
        if (body.length > 3 && body[0] == 'G' && body[1] == 'I' && body[2] == 'F'
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            MovieDrawable movie = MovieDrawable.open(body);
            return movie == null ? null : new Image(movie, movie.width, movie.height);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Animated.decode(body, maxPx) : null;
    }

    /** Work thread. */
    private static Image decode(byte[] body, int targetSize, int blurRadius) {
        // Probe the real size first, so downsampling can target by SOURCE size:
        // BitmapFactory's inSampleSize is a power of two, leaving up to 2x
        // the target in the bitmap
        BitmapFactory.Options probe = new BitmapFactory.Options();
        probe.inJustDecodeBounds = true;
        // Bounds only: no pixels are allocated; unreadable bytes leave non-positive sizes, so no
        // scaling is set and the decode below returns null.
        BitmapFactory.decodeByteArray(body, 0, body.length, probe);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int width = probe.outWidth;
        int height = probe.outHeight;
        int large = Math.max(width, height);
        int sample = 1;
        // 1000 px with target 200 gives sample 4, a 250 px decode; target 0 keeps 1.
        while (targetSize > 0 && large / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        /* downscales: scale the sampled decode the rest of the way to the target */
        if (targetSize > 0 && large > targetSize) {
            options.inScaled = true;
            options.inDensity = large; /* derived from source/maxPx, NEVER when unset */
            options.inTargetDensity = targetSize * sample;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length, options);
        if (bitmap == null) {
            return null;
        }
        /* a scaled decode is marked with the display density */
        if (options.inDensity != 0) {
            bitmap.setDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        }
        // Blur runs on the already reduced bitmap.
        if (blurRadius > 0) {
            bitmap = Blur.blurred(bitmap, blurRadius);
        }
        // Reports the probed source size, not the bitmap's.
        return new Image(bitmap, width, height);
    }

    /** Work thread: answers the source size without decoding pixels; vector sources
     *  answer their intrinsic size. */
    private void measure(String uri, byte[] body, InfoCallback callback, long generation) {
        // A target of -1 asks Native.svg for the size alone, read from rect[2] and rect[3]; a null
        // result falls back to the bitmap probe, while a throw answers with its text.
        if (maybeSvg(body)) {
            int[] rect = new int[4];
            try {
                if (Native.svg(body, -1, 0f, rect, new float[2]) != null) {
                    answer(callback, generation, rect[2], rect[3], null);
                    return;
                }
            } catch (Throwable exception) {
                answer(callback, generation, 0, 0, String.valueOf(exception));
                return;
            }
        }
        BitmapFactory.Options probe = new BitmapFactory.Options();
        probe.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(body, 0, body.length, probe);
        // A non-positive width or height counts as unreadable.
        if (probe.outWidth > 0 && probe.outHeight > 0) {
            answer(callback, generation, probe.outWidth, probe.outHeight, null);
        } else {
            answer(callback, generation, 0, 0, "cannot read the size of " + uri);
        }
    }

    /**
     * Cheap sniff: gzip magic, or '<' as the first non-whitespace byte after an optional UTF-8
     * byte-order mark. Any XML or HTML also passes, so both callers treat a null from the SVG path
     * as not SVG and fall through.
     */
    private static boolean maybeSvg(byte[] body) {
        if (body.length > 1 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B) {
            return true; // gzip (svgz)
        }
        int lead = 0;
        if (body.length >= 3 && (body[0] & 0xFF) == 0xEF && (body[1] & 0xFF) == 0xBB
                && (body[2] & 0xFF) == 0xBF) {
            lead = 3; // UTF-8 byte-order mark
        }
        while (lead < body.length && (body[lead] == ' ' || body[lead] == '\t'
                || body[lead] == '\r' || body[lead] == '\n')) {
            lead++;
        }
        return lead < body.length && body[lead] == '<';
    }

    /**
     * Rasterises through Native.svg at the target size and display density, copies the returned
     * bytes into an ARGB_8888 bitmap of out[0] by out[1], and reports out[2] by out[3] as a vector
     * with the intrinsic size.
     */
    private static Image decodeSvg(byte[] body, int targetSize, int blurRadius) {
        int[] out = new int[4]; /* w, h, intrinsic W, intrinsic H */
        float density = Resources.getSystem().getDisplayMetrics().density;
        float[] intrinsic = new float[2]; /* the source's own size, never the target */
        byte[] pixels = Native.svg(body, targetSize, density, out, intrinsic);
        if (pixels == null) {
            return null; // unparseable SVG: the caller's error path
        }
        Bitmap bitmap = Bitmap.createBitmap(out[0], out[1], Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        if (blurRadius > 0) {
            bitmap = Blur.blurred(bitmap, blurRadius);
        }
        return new Image(bitmap, out[2], out[3], true, intrinsic[0], intrinsic[1]);
    }

    private static ThreadFactory daemon(String name) {
        // Every thread is named by name.
        return runnable -> CodeUtils.newDaemonThread(runnable, name, true);
    }
}
