package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The launcher's file download: one GET of url into filePath, reported to its callback. The
 * body goes to a ".part" file beside filePath and is renamed once complete, so a reader never
 * sees half a package under the final name; finalPath holds the path the file ended at.
 * Each attempt leaves a record of its network timings (records()) for the download report.
 * Made by HostBridge.createDownload.
 */
public class LauncherDownloadTask {
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_PAUSED = -2;
    public static final int STATUS_COMPLETED = -3;
    public static final int STATUS_CANCELLED = -4;

    // Three downloads at a time, on daemon threads so that a download under way does not keep the
    // process from ending.
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "launcher-download");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile OkHttpClient client;

    /** The caller's kind of download (8 subpackage, 12 whole package or resource). */
    public final int type;
    public final String url;
    public final String filePath;
    public final String name;
    public final AtomicReference<String> finalPath = new AtomicReference<>();
    public volatile DownloadListenerBase callback;
    public volatile InstallMode installMode = InstallMode.NORMAL;
    /** Whether the download may show a system notification; launcher downloads turn it off. */
    public boolean showNotification = true;
    /** A caller waits for this download (it suspends until the callback answers). */
    public boolean isSync;
    /** What the download report says of the file: its kind, key, size and md5. */
    public String resourceType;
    public String resourceKey;
    public Long expectedSize;
    public String md5;
    public volatile int status = STATUS_PENDING;

    private final List<Map<String, String>> records = new ArrayList<>();
    private volatile Future<?> future;
    private volatile Call call;
    private final Object runLock = new Object();
    private volatile Object runToken;
    private volatile Object active;

    public LauncherDownloadTask(int type, String url, String filePath, String name) {
        this.type = type;
        this.url = url;
        this.filePath = filePath;
        this.name = name;
    }

    public final void setMetadata(String resourceType, String resourceKey, Long expectedSize, String md5) {
        this.resourceType = resourceType;
        this.resourceKey = resourceKey;
        this.expectedSize = expectedSize;
        this.md5 = md5;
    }

    public final void setInstallMode(InstallMode installMode) {
        this.installMode = installMode;
    }

    /** Starts, or restarts after a pause or failure; a running or finished download is left. */
    public synchronized void start() {
        if (status == STATUS_RUNNING || status == STATUS_COMPLETED) {
            return;
        }
        status = STATUS_RUNNING;
        Object token = new Object();
        runToken = token;
        future = EXECUTOR.submit(() -> {
            // Runs of this task take turns, so a restart waits for an earlier run to unwind.
            synchronized (runLock) {
                active = token;
                if (current()) {
                    run();
                }
            }
        });
    }

    /** Whether the run under way is the latest start and still running. */
    private boolean current() {
        return status == STATUS_RUNNING && active == runToken;
    }

    /** Stops the download; no callback follows. */
    public synchronized void cancel() {
        status = STATUS_CANCELLED;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
        Future<?> pending = future;
        if (pending != null) {
            pending.cancel(true);
        }
    }

    /** The timing records of the attempts so far, oldest first. */
    public final List<Map<String, String>> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void run() {
        DownloadListenerBase listener = callback;
        if (listener != null) {
            listener.onStart(this);
        }
        Map<String, String> record = new HashMap<>();
        synchronized (records) {
            records.add(record);
        }
        File target = new File(filePath);
        File part = new File(filePath + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Request request = new Request.Builder().url(url).get().build();
            Call newCall = client(record).newCall(request);
            call = newCall;
            try (Response response = newCall.execute()) {
                record.put("responseCode", String.valueOf(response.code()));
                String cacheHit = response.header("X-Cache");
                if (cacheHit != null) {
                    record.put("aliCdnHitCache", cacheHit);
                }
                if (!response.isSuccessful()) {
                    if (current()) {
                        fail(new DownloadError(response.code(), "HTTP " + response.code()));
                    }
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                if (total < 0 && expectedSize != null) {
                    total = expectedSize;
                }
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = body.byteStream(); OutputStream out = new java.io.FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!current()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        listener = callback;
                        if (listener != null) {
                            listener.onProgress(this, done, total);
                        }
                    }
                }
                record.put("responseBodyBytes", String.valueOf(done));
            }
            // The attempt's record is complete before its completion is reported.
            record.put("endTime", String.valueOf(System.currentTimeMillis()));
            if (!current()) {
                return;
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                fail(new DownloadError(-1, "cannot move the download to " + filePath));
                return;
            }
            finalPath.set(target.getAbsolutePath());
            status = STATUS_COMPLETED;
            listener = callback;
            if (listener != null) {
                listener.onCompleted(this);
            }
        } catch (IOException | RuntimeException e) {
            part.delete();
            if (current()) {
                fail(new DownloadError(-1, e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        } finally {
            call = null;
            if (status == STATUS_CANCELLED) {
                part.delete();
            }
            record.putIfAbsent("endTime", String.valueOf(System.currentTimeMillis()));
        }
    }

    private void fail(DownloadError error) {
        status = STATUS_FAILED;
        new File(filePath + ".part").delete();
        DownloadListenerBase listener = callback;
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /** A client whose event listener writes this attempt's phase durations into record. */
    private static OkHttpClient client(Map<String, String> record) {
        OkHttpClient base = client;
        if (base == null) {
            synchronized (LauncherDownloadTask.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                base = client;
            }
        }
        return base.newBuilder().eventListener(new Timings(record)).build();
    }

    /** Names and units as the download report reads them (DownloadReportContinuation). */
    private static final class Timings extends EventListener {
        private final Map<String, String> record;
        private long callStart;
        private long dnsStart;
        private long connectStart;
        private long sslStart;
        private long headStart;
        private long bodyStart;
        private long responseHeadStart;
        private long responseBodyStart;

        Timings(Map<String, String> record) {
            this.record = record;
        }

        private static long now() {
            return System.nanoTime() / 1_000_000L;
        }

        private void put(String key, long startMs) {
            record.put(key, String.valueOf(now() - startMs));
        }

        @Override
        public void callStart(Call call) {
            callStart = now();
            record.put("startTime", String.valueOf(System.currentTimeMillis()));
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            dnsStart = now();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> list) {
            put("dnsDurationMS", dnsStart);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            connectStart = now();
        }

        @Override
        public void secureConnectStart(Call call) {
            sslStart = now();
        }

        @Override
        public void secureConnectEnd(Call call, okhttp3.Handshake handshake) {
            put("sslDurationMS", sslStart);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            put("connect", connectStart);
        }

        @Override
        public void requestHeadersStart(Call call) {
            headStart = now();
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            put("requestHeadDurationMS", headStart);
        }

        @Override
        public void requestBodyStart(Call call) {
            bodyStart = now();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            put("requestBodyDurationMS", bodyStart);
        }

        @Override
        public void responseHeadersStart(Call call) {
            responseHeadStart = now();
            put("ttfbMS", callStart);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            put("responseHeadDurationMS", responseHeadStart);
        }

        @Override
        public void responseBodyStart(Call call) {
            responseBodyStart = now();
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            put("responseBodyDurationMS", responseBodyStart);
        }

        @Override
        public void callEnd(Call call) {
            put("totalDurationMS", callStart);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            put("totalDurationMS", callStart);
        }
    }
}
