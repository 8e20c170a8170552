/*
 * Accepts serialized asset requests, runs them on four daemon threads, and reports results to a
 * ResultListener as bundles. submit parses a payload and either cancels a pending request, evicts
 * an image cache entry, or records a TaskState in pending and queues a TaskRunnable. runTask picks
 * downloadRemote, loadLocal or probeRemote by purpose. Downloaded or local files are then checked
 * by probeAsset according to their kind. Each TaskState is shared between its worker and whoever
 * cancels it, and every handoff of a call, retriever or latch into it happens while holding the
 * state's lock.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.image.ImageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

import org.json.JSONObject;

import unnamed.CallbackTask2;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Call;
import unnamed.TaskRunnable;
import unnamed.WebViewTask;
import okhttp3.ResponseBody;

public final class AssetLoader {
    /**
     * Application context, so WebViews built in loadWebView are not tied to the caller's context.
     */
    public final Context appContext;
    public final ResultListener listener;
    public final ExecutorService executor;
    /**
     * Posts WebView creation and teardown to the main looper, because Android requires WebView to
     * be used on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by requestId. An entry lives from submit until runTask's finally removes it, and a
     * purpose-4 payload looks it up here to cancel.
     */
    public final ConcurrentHashMap<Long, TaskState> pending = new ConcurrentHashMap<>();
    public final OkHttpClient httpClient;
    public boolean stopped;

    public AssetLoader(final Context context, final ResultListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        final AtomicInteger counter = new AtomicInteger(1);
        // One counter is shared by all threads of the pool, so they are named -1, -2, -3 and so on
        // in creation order.
        executor = Executors.newFixedThreadPool(4, task -> newThread(counter, task));
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Retries and redirects are off, so a 3xx reaches downloadRemote or probeRemote, which
        // report its Location as a type-2 result instead of following it.
        httpBuilder.retryOnConnectionFailure(false);
        httpBuilder.followRedirects(false);
        httpBuilder.followSslRedirects(false);
        // Base client. Per-task clients derive from it with newBuilder and share its connection
        // pool.
        httpClient = new OkHttpClient(httpBuilder);
    }

    public static Thread newThread(final AtomicInteger counter, final Runnable task) {
        final Thread thread = new Thread(task, "DirichletAsset-" + counter.getAndIncrement());
        // Daemon threads do not keep the process alive while idle.
        thread.setDaemon(true);
        return thread;
    }

    // Only checks that the URL parses; the host is not kept.
    public static void checkHost(final String url) {
        try {
            final String host = Uri.parse(url).getHost();
            if (host != null && !host.isEmpty()) {
                host.toLowerCase(Locale.US);
            }
        } catch (final RuntimeException ignored) {
        }
    }

    /**
     * Synchronized, so parsing and the pending-map checks from concurrent callers happen one at a
     * time. A stopped loader or an unparsable payload is dropped silently, with no result.
     */
    public final synchronized void submit(final byte[] payload) {
        if (stopped) {
            return;
        }
        final DownloadTask task;
        try {
            task = DownloadTask.parse(payload);
        } catch (RuntimeException ignored) {
            return;
        }
        // Purpose 4 cancels by requestId. If the task already finished, nothing is found and
        // nothing happens.
        if (task.purpose == 4) {
            final TaskState state = pending.remove(task.requestId);
            if (state != null) {
                state.cancel();
            }
            return;
        }
        // Purpose 5 only evicts the cached image for the source and delivers no result.
        if (task.purpose == 5) {
            ImageCache.evict(task.source);
            return;
        }
        final TaskState state = new TaskState();
        // A second payload with a requestId that is still pending is dropped without a result.
        if (pending.putIfAbsent(task.requestId, state) == null) {
            executor.execute(new TaskRunnable(this, task, state, 19));
        }
    }

    public final void runTask(final DownloadTask task, final TaskState state) {
        final Thread thread = Thread.currentThread();
        // Checking cancelled and publishing the thread in one block on the state's lock means an
        // already cancelled task never starts, and it then returns without delivering anything.
        synchronized (state) {
            if (state.cancelled.get()) {
                return;
            }
            state.thread = thread;
        }
        // Default failure code for unexpected throwables. It becomes 6 when some cause reports a
        // full disk.
        int code = 3;
        try {
            final TaskResult result;
            if (task.purpose == 1) {
                result = downloadRemote(task, state);
            } else if (task.purpose == 2) {
                result = loadLocal(task, state);
            } else if (task.purpose == 3) {
                result = probeRemote(task, state);
            } else {
                result = TaskResult.of(task.requestId, 4, 0);
            }
            // Only the first result passes the delivered flag, and nothing is delivered after
            // cancellation.
            if (!state.cancelled.get() && state.delivered.compareAndSet(false, true)) {
                if (result.type != 1) {
                    if (result.type == 2) {
                        checkHost(task.source);
                        checkHost(result.location);
                    } else {
                        checkHost(task.source);
                    }
                }
                listener.onResult(result.toBundle());
            }
        } catch (final TooLargeException ignored) {
            checkHost(task.source);
            if (!state.cancelled.get() && state.delivered.compareAndSet(false, true)) {
                listener.onResult(TaskResult.of(task.requestId, 7, 0).toBundle());
            }
        } catch (final Throwable throwable) {
            // Walks the cause chain. A message such as "write failed: ENOSPC" matches the first
            // test, and "No space left on device" matches the second after lowercasing.
            for (Throwable candidate = throwable; candidate != null; candidate = candidate.getCause()) {
                final String message = candidate.getMessage();
                if (message != null
                    && (message.contains("ENOSPC") || message.toLowerCase(Locale.US).contains("no space left"))
                ) {
                    code = 6;
                    break;
                }
            }
            checkHost(task.source);
            describeCauses(throwable);
            if (!state.cancelled.get() && state.delivered.compareAndSet(false, true)) {
                listener.onResult(TaskResult.of(task.requestId, code, 0).toBundle());
            }
        } finally {
            state.release(Thread.currentThread());
            // After cancellation, the file staged under assetId is deleted. An empty assetId skips
            // this.
            if (state.cancelled.get() && !task.assetId.isEmpty()) {
                try {
                    AssetFiles.fileFor(task.assetId).delete();
                } catch (final IOException ignored) {
                }
            }
            // Two-argument remove drops the entry only if it still maps to this state.
            pending.remove(task.requestId, state);
        }
    }

    public final TaskResult probeRemote(final DownloadTask task, final TaskState state)
        throws IOException, InterruptedException {
        // Only https is accepted. Other schemes give code 4 here, while downloadRemote gives 3.
        if (!"https".equalsIgnoreCase(Uri.parse(task.source).getScheme())) {
            return TaskResult.of(task.requestId, 4, 0);
        }
        // Clamps the budget to 1..300000 ms. For example, 0 becomes 1, and 500000 becomes 300000
        // with connect capped at 20000 and read at 60000. A value of 5000 applies to all three
        // unchanged.
        final long timeout = Math.max(1L, Math.min(task.timeoutMs, 300000L));
        final OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        clientBuilder.interceptors().add(new TimeoutInterceptor(timeout, TimeUnit.MILLISECONDS));
        clientBuilder.connectTimeout(Math.min(timeout, 20000L), TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(Math.min(timeout, 60000L), TimeUnit.MILLISECONDS);
        final OkHttpClient client = new OkHttpClient(clientBuilder);
        final Request.Builder requestBuilder = new Request.Builder()
            .url(task.source)
            .header("Range", "bytes=0-0");
        requestBuilder.get();
        final Call call = client.newCall(requestBuilder.build());
        final boolean cancelled;
        // Publishing the call under the state's lock lets a canceller reach it. If cancellation
        // came first, the call is cancelled before it runs and code 5 is returned.
        synchronized (state) {
            cancelled = state.cancelled.get();
            if (!cancelled) {
                state.call = call;
            }
        }
        if (cancelled) {
            call.cancel();
            return TaskResult.of(task.requestId, 5, 0);
        }
        final int status;
        final String mime;
        try {
            try (Response response = call.execute()) {
                status = response.code();
                // A redirect whose Location is missing, longer than 4096 UTF-8 bytes, or contains
                // control characters yields code 8 with the status. Otherwise the Location is
                // returned as a type-2 result.
                if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                    String location = response.header("Location", "");
                    if (location == null || location.isEmpty()
                        || location.getBytes(StandardCharsets.UTF_8).length > 4096
                        || hasControlChars(location)) {
                        location = "";
                    }
                    if (location.isEmpty()) {
                        return TaskResult.of(task.requestId, 8, status);
                    }
                    return new TaskResult(2, task.requestId, status, 0, 0, 0, 0, location, "");
                }
                if (status < 200 || status > 299) {
                    return TaskResult.of(task.requestId, 8, status);
                }
                mime = normalizeMime(response.header("Content-Type", ""));
            }
        } finally {
            // The call is detached from the state whether the request succeeded, redirected or
            // threw.
            state.release(call);
        }
        // Cancellation that arrived during the request still yields code 5, now with the real
        // status.
        if (state.cancelled.get()) {
            return TaskResult.of(task.requestId, 5, status);
        }
        return new TaskResult(1, task.requestId, status, 0, 0, 0, 0, "", normalizeMime(mime));
    }

    public final TaskResult loadLocal(final DownloadTask task, final TaskState state)
        throws IOException, InterruptedException {
        // The source names a local asset. It must be a non-empty file no larger than maxBytes,
        // otherwise code 4. The result carries status 0 and size 0.
        final File file = AssetFiles.fileFor(task.source);
        if (!file.isFile() || file.length() <= 0 || file.length() > task.maxBytes) {
            return TaskResult.of(task.requestId, 4, 0);
        }
        final ProbeResult probe = probeAsset(task.kind, file, task.source, task.timeoutMs, state);
        if (!probe.ok) {
            return TaskResult.of(task.requestId, 4, 0);
        }
        return new TaskResult(
            1,
            task.requestId,
            0,
            probe.width,
            probe.height,
            0,
            probe.duration,
            "",
            normalizeMime(probe.mime)
        );
    }

    // Builds a short chain of exception class names; the text is not kept.
    public static void describeCauses(final Throwable error) {
        final StringBuilder builder = new StringBuilder();
        Throwable current = error;
        for (int depth = 0; current != null && depth < 4; depth++) {
            if (builder.length() > 0) {
                builder.append("->");
            }
            String name = current.getClass().getSimpleName();
            if (name.isEmpty()) {
                name = current.getClass().getName();
            }
            builder.append(name);
            final Throwable cause = current.getCause();
            if (cause == current) {
                break;
            }
            current = cause;
        }
    }

    /**
     * Returns code 3 for non-https sources. The timeout clamping and call publishing work as in
     * probeRemote.
     */
    public final TaskResult downloadRemote(final DownloadTask task, final TaskState state)
        throws TooLargeException, IOException, InterruptedException {
        if (!"https".equalsIgnoreCase(Uri.parse(task.source).getScheme())) {
            return TaskResult.of(task.requestId, 3, 0);
        }
        final long timeout = Math.max(1L, Math.min(task.timeoutMs, 300000L));
        final OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        clientBuilder.interceptors().add(new TimeoutInterceptor(timeout, TimeUnit.MILLISECONDS));
        clientBuilder.connectTimeout(Math.min(timeout, 20000L), TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(Math.min(timeout, 60000L), TimeUnit.MILLISECONDS);
        final OkHttpClient client = new OkHttpClient(clientBuilder);
        final Request.Builder builder = new Request.Builder().url(task.source);
        builder.get();
        final Call call = client.newCall(builder.build());
        final boolean cancelled;
        synchronized (state) {
            cancelled = state.cancelled.get();
            if (!cancelled) {
                state.call = call;
            }
        }
        if (cancelled) {
            call.cancel();
            return TaskResult.of(task.requestId, 5, 0);
        }
        try (Response response = call.execute()) {
            final int status = response.code();
            if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                String location = response.header("Location", "");
                if (location == null || location.isEmpty()
                    || location.getBytes(StandardCharsets.UTF_8).length > 4096
                    || hasControlChars(location)) {
                    location = "";
                }
                if (location.isEmpty()) {
                    return TaskResult.of(task.requestId, 8, status);
                }
                return new TaskResult(2, task.requestId, status, 0, 0, 0, 0, location, "");
            }
            if (status < 200 || status > 299) {
                return TaskResult.of(task.requestId, 8, status);
            }
            final ResponseBody body = response.body();
            if (body == null) {
                // A 2xx reply without a body gives code 3.
                return TaskResult.of(task.requestId, 3, status);
            }
            // OkHttp reports -1 when the length is unknown, which passes this check. copyToFile
            // then enforces the limit while streaming.
            if (body.contentLength() > task.maxBytes) {
                throw new TooLargeException();
            }
            // The body is written to the file for assetId and then probed under that same id.
            final File file = AssetFiles.fileFor(task.assetId);
            final long bytes = copyToFile(body.byteStream(), file, task.maxBytes, state);
            final ProbeResult probe = probeAsset(task.kind, file, task.assetId, task.timeoutMs, state);
            if (!probe.ok) {
                return TaskResult.of(task.requestId, 4, status);
            }
            // The Content-Type header wins, and the probe's MIME type is used only when the header
            // is absent. For example, "image/PNG; q=1" becomes "image/png".
            final String mime = normalizeMime(response.header("Content-Type", probe.mime));
            return new TaskResult(
                1,
                task.requestId,
                status,
                probe.width,
                probe.height,
                bytes,
                probe.duration,
                "",
                normalizeMime(mime)
            );
        } finally {
            state.release(call);
        }
    }

    /**
     * Flags U+0000 through U+001F, which includes tab, CR and LF, as well as DEL. For example,
     * "a\r\nb" returns true.
     */
    public static boolean hasControlChars(final String value) {
        for (int index = 0; index < value.length(); index++) {
            final char ch = value.charAt(index);
            if (ch <= 0x1F || ch == 0x7F) {
                return true;
            }
        }
        return false;
    }

    public final ProbeResult probeAsset(
        final int kind,
        final File file,
        final String path,
        final long timeoutMs,
        final TaskState state
    ) throws IOException, InterruptedException {
        // Kind 1 reads only the bitmap header, so no pixels are allocated. A failed decode leaves
        // the sizes at -1, which clamp to 0 and make ok false.
        if (kind == 1) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return new ProbeResult(
                options.outWidth > 0 && options.outHeight > 0,
                Math.max(0, options.outWidth),
                Math.max(0, options.outHeight),
                0,
                normalizeMime(options.outMimeType)
            );
        }
        if (kind == 2) {
            final String source = file.getAbsolutePath();
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            final boolean cancelled;
            // Publishing the retriever under the state's lock lets a canceller reach it. If
            // cancellation came first, the retriever is released at once and the probe fails.
            synchronized (state) {
                cancelled = state.cancelled.get();
                if (!cancelled) {
                    state.retriever = retriever;
                }
            }
            if (cancelled) {
                try {
                    retriever.release();
                } catch (final Exception ignored) {
                }
                return new ProbeResult(false, 0, 0, 0, "");
            }
            try {
                if (source.startsWith("https://")) {
                    retriever.setDataSource(source, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(source);
                }
                final String widthText =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Missing or non-numeric metadata makes parsing throw, and the value stays 0. The
                // probe passes only when width, height and duration are all positive, so a file
                // without video dimensions fails.
                int width = 0;
                try {
                    width = Math.max(0, Integer.parseInt(widthText));
                } catch (final Exception ignored) {
                }
                final String heightText =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                int height = 0;
                try {
                    height = Math.max(0, Integer.parseInt(heightText));
                } catch (final Exception ignored) {
                }
                final String durationText =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long duration = 0;
                try {
                    duration = Math.max(0, Long.parseLong(durationText));
                } catch (final Exception ignored) {
                }
                return new ProbeResult(
                    width > 0 && height > 0 && duration > 0,
                    width,
                    height,
                    duration,
                    "video/*"
                );
            } catch (final RuntimeException ignored) {
                return new ProbeResult(false, 0, 0, 0, "");
            } finally {
                // The retriever is detached from the state before it is released, so a canceller
                // cannot reach it afterwards.
                state.release(retriever);
                try {
                    retriever.release();
                } catch (final Exception ignored) {
                }
            }
        }
        if (kind == 4) {
            try {
                // JSON is capped at 4 MiB and decoded as strict UTF-8, so malformed bytes throw
                // and the probe fails. It passes only with positive "w" and "h", for example
                // {"w":320,"h":240}.
                final byte[] bytes = readFile(file, 4 * 1024 * 1024);
                final CodingErrorAction action = CodingErrorAction.REPORT;
                final JSONObject json = new JSONObject(StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(action)
                    .onUnmappableCharacter(action)
                    .decode(ByteBuffer.wrap(bytes))
                    .toString());
                final int width = json.optInt("w", 0);
                final int height = json.optInt("h", 0);
                return new ProbeResult(
                    width > 0 && height > 0,
                    width,
                    height,
                    0,
                    "application/json"
                );
            } catch (final Exception e) {
                return new ProbeResult(false, 0, 0, 0, "");
            }
        }
        if (kind == 6) {
            // Kind 6 is accepted without reading the file.
            return new ProbeResult(true, 0, 0, 0, "application/zip");
        }
        if (kind == 5) {
            // Kind 5 passes the asset path or id on as the page's base URL.
            return probeWebPage(file, path, timeoutMs, state);
        }
        return new ProbeResult(false, 0, 0, 0, "");
    }

    public final ProbeResult probeWebPage(
        final File file,
        final String baseUrl,
        final long timeoutMs,
        final TaskState state
    )
        throws IOException, InterruptedException {
        // Strict UTF-8 decoding is not caught here. Malformed HTML throws up to runTask, which
        // reports code 3.
        final byte[] body = readFile(file, 32 * 1024 * 1024);
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        final CodingErrorAction action = CodingErrorAction.REPORT;
        final String html = decoder.onMalformedInput(action)
            .onUnmappableCharacter(action)
            .decode(ByteBuffer.wrap(body))
            .toString();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean success = new AtomicBoolean(false);
        final WebView[] webViewRef = new WebView[1];
        // The latch is published under the state's lock, so cancellation can open it. A task
        // already cancelled fails without posting anything.
        synchronized (state) {
            if (state.cancelled.get()) {
                return new ProbeResult(false, 0, 0, 0, "text/html");
            }
            state.latch = latch;
        }
        final boolean finished;
        try {
            mainHandler.post(new WebViewTask(this, latch, state, webViewRef, success, baseUrl, html, 0));
            // The wait is the clamped timeout capped at 15000 ms. For example, 60000 waits 15000,
            // 3000 waits 3000, and 0 waits 1. A timeout leaves finished false, so the probe fails.
            finished = latch.await(
                Math.min(Math.max(1L, Math.min(timeoutMs, 300000L)), 15000L),
                TimeUnit.MILLISECONDS
            );
        } finally {
            // Opening the latch here makes a WebViewTask that runs late see count 0 in loadWebView
            // and skip building a view. Teardown is posted to the main looper with the shared view
            // slot.
            latch.countDown();
            state.release(latch);
            mainHandler.post(new CallbackTask2(webViewRef, 11));
        }
        return new ProbeResult(finished && success.get(), 0, 0, 0, "text/html");
    }

    public final void loadWebView(
        final CountDownLatch latch,
        final TaskState state,
        final WebView[] webViewRef,
        final AtomicBoolean success,
        final String baseUrl,
        final String html
    ) {
        // Skips building a view when the probe already ended or the task was cancelled.
        if (latch.getCount() == 0 || state.cancelled.get()) {
            return;
        }
        try {
            final WebView webView = new WebView(appContext);
            // The view is stored before it is configured, so teardown can still find it if a later
            // step throws.
            webViewRef[0] = webView;
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript runs, but the page cannot read local files.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.setWebViewClient(new FailureDelivery(latch, success, webViewRef));
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        } catch (final RuntimeException error) {
            describeCauses(error);
            latch.countDown();
        }
    }

    public static void destroyView(final WebView[] webViewRef) {
        final WebView webView = webViewRef[0];
        // The slot is cleared before destroy, so repeated calls destroy a view at most once.
        webViewRef[0] = null;
        if (webView != null) {
            webView.destroy();
        }
    }

    public static long copyToFile(
        final InputStream input,
        final File file,
        final long maxBytes,
        final TaskState state
    ) throws TooLargeException, IOException {
        // The parent directory must already exist, otherwise IOException is thrown and nothing is
        // written.
        final File root = file.getParentFile();
        if (root == null || !root.isDirectory()) {
            throw new IOException("missing staging root");
        }
        long total = 0;
        try (InputStream source = new BufferedInputStream(input);
             FileOutputStream output = new FileOutputStream(file, false)
        ) {
            final byte[] buffer = new byte[32768];
            boolean complete = false;
            // Cancellation is checked before each 32 KiB read. For example, with maxBytes 100000,
            // three reads total 98304 and are written. The fourth reaches 131072 and throws before
            // writing, so the file never exceeds the limit.
            while (!state.cancelled.get()) {
                final int read = source.read(buffer);
                if (read < 0) {
                    output.flush();
                    // The data is synced to storage before success is reported.
                    output.getFD().sync();
                    complete = true;
                    break;
                }
                total += read;
                if (total > maxBytes) {
                    throw new TooLargeException();
                }
                output.write(buffer, 0, read);
            }
            // Leaving the loop through cancellation is turned into an IOException.
            if (!complete) {
                throw new IOException("cancelled");
            }
        } catch (final IOException | TooLargeException error) {
            file.delete();
            throw error;
        }
        // A body of zero bytes is deleted and treated as an error.
        if (total > 0) {
            return total;
        }
        file.delete();
        throw new IOException("empty asset");
    }

    public static byte[] readFile(final File file, final int maxBytes) throws IOException {
        // Checking the length against an int maxBytes first makes the cast below lossless.
        if (!file.isFile() || file.length() <= 0 || file.length() > maxBytes) {
            throw new IOException("invalid local asset");
        }
        final int length = (int) file.length();
        final byte[] value = new byte[length];
        try (FileInputStream input = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues until the array is
            // full. End of stream before that means the file shrank and is reported as truncated.
            while (offset < length) {
                final int read = input.read(value, offset, length - offset);
                if (read < 0) {
                    throw new IOException("truncated local asset");
                }
                offset += read;
            }
        }
        return value;
    }

    public static String normalizeMime(final String value) {
        if (value == null) {
            return "";
        }
        // Keeps only the part before the first ";", trimmed and lowercased. For example, "
        // Text/HTML; charset=UTF-8" becomes "text/html". A null, empty, control-character or
        // over-128-byte value becomes "".
        final String normalized = value.split(";", 2)[0].trim().toLowerCase(Locale.US);
        if (normalized.isEmpty()
            || hasControlChars(normalized)
            || normalized.getBytes(StandardCharsets.UTF_8).length > 128
        ) {
            return "";
        }
        return normalized;
    }
}
