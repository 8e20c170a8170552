package com.taptap.lite.download;

import android.system.ErrnoException;
import android.system.Os;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

import unnamed.ActiveDownload;
import unnamed.BitmapChain;
import unnamed.DelegatingHolder;
import unnamed.LiteResourceDownloadPolicy;
import unnamed.DownloadTaskRunnable;
import unnamed.LeaseEntry;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import unnamed.MultiCallback;
import unnamed.DaemonThreadFactory;
import unnamed.PlaybackState;
import unnamed.QuotaCandidate;
import unnamed.QuotaSummary;
import unnamed.ResourceCommand;
import unnamed.ResourceError;
import unnamed.ResourceEvent;
import unnamed.ResourceRequest;
import unnamed.ResponseBuilder;
import unnamed.ResponseCloser;
import unnamed.SharedFileLock;
import unnamed.TimingEventListener;
import unnamed.TrailerHolder;
import unnamed.JobSpec;

public final class ResourceStore implements Closeable {
    // Canonical paths of lease directories owned by this process; never pruned as stale.
    public static final Set OWNED_LEASES =
            Collections.synchronizedSet(new HashSet<String>());

    public ScheduledFuture pruneFuture;
    public boolean closed;
    public RandomAccessFile ownerFile;
    public FileLock ownerLock;
    public boolean released;
    public boolean finished;
    public volatile boolean idle;
    public final Object leaseLock = new Object();
    public final ReentrantLock mutex = new ReentrantLock();
    public final Object stateLock = new Object();
    public final HashMap activeRequests = new HashMap();
    public final HashMap entries = new HashMap();
    public final HashMap leaseFiles = new HashMap();
    public final HashMap<String, LeaseEntry> sessions = new HashMap<>();
    public final AtomicLong requestIds = new AtomicLong();
    public final AtomicLong mutationCount = new AtomicLong();
    public final AtomicBoolean pruneRequested =
            new AtomicBoolean();
    public final AtomicBoolean pruneRunning =
            new AtomicBoolean();
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final AtomicLong verifyHits = new AtomicLong();
    public final AtomicLong verifyMisses = new AtomicLong();
    public final AtomicLong quotaCalls = new AtomicLong();
    public final AtomicLong quotaChecks = new AtomicLong();
    public final AtomicLong quotaRuns = new AtomicLong();
    public final MultiCallback pool;
    public final File root;
    public final LiteResourceDownloadPolicy config;
    public final DelegatingHolder http;
    public final File objectsDir;
    public final File leasesDir;
    public final SharedFileLock fileLocks;
    public final File leaseOwnerDir;
    public final ResourceCore core;
    public final ResourceExecutor pruneExecutor;
    public final ResourceExecutor downloadExecutor;
    public final ScheduledExecutorService deadlineExecutor;

    public ResourceStore(File rootDirectory, LiteResourceDownloadPolicy options) throws IOException {
        this.http = new DelegatingHolder(options.timeoutMs);
        this.pool = new MultiCallback(14);
        this.root = rootDirectory.getCanonicalFile();
        this.config = options;
        this.objectsDir = new File(this.root, "objects");
        this.leasesDir = new File(this.root, "leases");
        if (!this.objectsDir.isDirectory() && !this.objectsDir.mkdirs()
                || !this.leasesDir.isDirectory() && !this.leasesDir.mkdirs()) {
            throw new IOException("resource storage unavailable");
        }
        this.fileLocks = SharedFileLock.open(this.root);
        this.leaseOwnerDir = new File(this.leasesDir, UUID.randomUUID().toString());
        try {
            int index = 0;
            int[] retryableStatusCodes = new int[options.retryCodes.size()];
            Iterator statusCodes = options.retryCodes.iterator();
            while (statusCodes.hasNext()) {
                retryableStatusCodes[index++] = (Integer) statusCodes.next();
            }
            index = 0;
            int[] retryableReasons = new int[options.retryReasons.size()];
            Iterator reasons = options.retryReasons.iterator();
            while (reasons.hasNext()) {
                String reason = (String) reasons.next();
                int code = 0;
                if (reason != null) {
                    switch (reason.toLowerCase(Locale.ROOT)) {
                        case "connection":
                            code = 1;
                            break;
                        case "timeout":
                            code = 2;
                            break;
                        case "truncated":
                            code = 3;
                            break;
                        default:
                            code = 0;
                            break;
                    }
                }
                retryableReasons[index++] = code;
            }
            this.core = ResourceCore.create(options.shards, options.poolSize, (int) options.flushIntervalMs, (int) options.maxFiles, (int) options.maxJobs, (int) options.maxDigests, retryableStatusCodes, retryableReasons);
        } catch (ResourceError error) {
            this.fileLocks.close();
            throw new IOException("resource core unavailable", error);
        }
        this.pruneExecutor = new ResourceExecutor(this, new LinkedBlockingQueue(),
                new DaemonThreadFactory(1, "LiteResourcePrune"));
        this.pruneExecutor.allowCoreThreadTimeOut(true);
        this.downloadExecutor = new ResourceExecutor(this, options.poolSize, options.poolSize,
                new LinkedBlockingQueue(),
                new DaemonThreadFactory(1, "LiteResourceDownload"));
        this.downloadExecutor.allowCoreThreadTimeOut(true);
        this.deadlineExecutor = Executors.newSingleThreadScheduledExecutor(
                new DaemonThreadFactory(1, "LiteResourceDeadline"));
        this.downloadExecutor.execute(new DownloadTaskRunnable(this, 1));
    }


    public static long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    public static String digestString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        ResourceHash digest = ResourceHash.create(2);
        if (digest == null) {
            throw new IllegalStateException("resource digest unavailable");
        }
        try {
            for (int index = 0; index < bytes.length; index += 1048576) {
                int length = Math.min(1048576, bytes.length - index);
                if (digest.update(index, length, bytes) != 0) {
                    throw new IllegalStateException("resource digest rejected");
                }
            }
            String hex = digest.finish();
            if (hex == null) {
                throw new IllegalStateException("resource digest unavailable");
            }
            return hex;
        } finally {
            digest.close();
        }
    }

    /** Bytes of the files under a download root; links are not followed, a missing root is 0. */
    public static long directorySize(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return 0L;
        }
        long size = 0L;
        for (File file : files) {
            if (java.nio.file.Files.isSymbolicLink(file.toPath())) {
                continue;
            }
            size += file.isDirectory() ? directorySize(file) : file.length();
        }
        return size;
    }

    public static long parseRetryAfter(String value) {
        if (value == null) {
            return 0L;
        }
        value = value.trim();
        if (value.matches("[0-9]+")) {
            try {
                long seconds = Long.parseLong(value);
                return seconds > 9223372036854775L ? 9223372036854775807L : seconds * 1000L;
            } catch (NumberFormatException e) {
                return 9223372036854775807L;
            }
        }
        String[] formats = new String[]{
                "EEE, dd MMM yyyy HH:mm:ss zzz",
                "EEEE, dd-MMM-yy HH:mm:ss zzz",
                "EEE MMM d HH:mm:ss yyyy"};
        for (String format : formats) {
            SimpleDateFormat reader = new SimpleDateFormat(format, Locale.US);
            reader.setTimeZone(TimeZone.getTimeZone("GMT"));
            reader.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = reader.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return Math.max(0L, date.getTime() - System.currentTimeMillis());
            }
        }
        return 0L;
    }

    public final int currentSize() {
        return this.core.runningCount();
    }

    public final void requestPrune() {
        this.pruneRequested.set(true);
        if (!this.pruneRunning.compareAndSet(false, true)) {
            return;
        }
        try {
            this.pruneExecutor.execute(new DownloadTaskRunnable(this, 0));
        } catch (RejectedExecutionException e) {
            this.pruneRunning.set(false);
        }
    }

    public final void cancelEntry(long entryKey) {
        ActiveDownload entry;
        synchronized (this.stateLock) {
            entry = (ActiveDownload) this.entries.get(entryKey);
        }
        if (entry != null) {
            entry.cancelled = true;
            this.cancelCall(entry);
        }
        ArrayList jobIds = new ArrayList();
        synchronized (this.stateLock) {
            for (DownloadJob job : (Collection<DownloadJob>) this.activeRequests.values()) {
                if (job.offset == entryKey) {
                    jobIds.add(Long.valueOf(job.jobId));
                }
            }
        }
        ArrayList events = new ArrayList();
        this.mutex.lock();
        try {
            int index = 0;
            int count = jobIds.size();
            while (index < count) {
                long jobId = (Long) jobIds.get(index);
                index++;
                this.core.cancelJob(nowMillis(), jobId);
            }
            this.collectEvents(events);
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
    }

    @Override
    public final void close() {
        Future future;
        synchronized (this.stateLock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            future = this.pruneFuture;
            this.pruneFuture = null;
            if (future != null) {
                future.cancel(false);
            }
        }
        ArrayList events = new ArrayList();
        List<ResponseBuilder> builders;
        this.mutex.lock();
        try {
            if (!this.finished) {
                this.core.close(nowMillis());
            }
            this.mutationCount.incrementAndGet();
            this.collectEvents(events);
            synchronized (this.stateLock) {
                builders = new ArrayList();
                for (ActiveDownload activeDownload : (Collection<ActiveDownload>) this.entries.values()) {
                    ResponseBuilder builder = activeDownload.call;
                    if (builder != null && !activeDownload.cancelRequested) {
                        builders.add(builder);
                    }
                }
            }
        } finally {
            this.mutex.unlock();
        }
        for (ResponseBuilder builder : builders) {
            builder.call.cancel();
        }
        this.dispatchAll(events);
        this.downloadExecutor.shutdown();
        this.deadlineExecutor.shutdown();
        this.releaseLease();
        this.maybeShutdown();
    }

    public static long syncOrFallback(FileOutputStream output, long written, long declaredSize) {
        try {
            output.flush();
            output.getFD().sync();
            return written;
        } catch (IOException e) {
            return declaredSize;
        }
    }

    public final void dispatchReady() {
        ArrayList started = new ArrayList();
        ArrayList events = new ArrayList();
        this.mutex.lock();
        try {
            while (true) {
                long jobId = this.closed ? 0L : this.core.pick(nowMillis());
                if (jobId == 0L) {
                    this.collectEvents(events);
                    break;
                }
                started.add(jobId);
            }
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
        int index = 0;
        int count = started.size();
        while (index < count) {
            long jobId = (Long) started.get(index);
            ++index;
            this.downloadExecutor.execute(new JobWorker(this, jobId));
        }
    }

    public final DownloadJob enqueue(ResourceRequest request, BitmapChain callback) {
        long now = nowMillis();
        String taskId = digestString(request.name + '\u0000' + request.type);
        StringBuilder expected = new StringBuilder(request.url).append('\u0000');
        for (Map.Entry entry : (Set<Map.Entry>) request.headers.entrySet()) {
            expected.append((String) entry.getKey()).append('\u0000')
                    .append((String) entry.getValue()).append('\u0000');
        }
        String expectedDescriptor = digestString(expected.append(request.expectedSize)
                .append('\u0000').append(request.cachePolicy == null ? "" : request.cachePolicy.algorithm + ':' + request.cachePolicy.digest)
                .toString());
        DownloadJob downloadJob = new DownloadJob(this, callback);
        downloadJob.jobId = this.requestIds.incrementAndGet();
        JobSpec spec = new JobSpec();
        spec.expectedSize = -1L;
        spec.priority = 1;
        spec.digestAlgorithm = 0;
        spec.digest = "";
        spec.id = downloadJob.jobId;
        spec.expectedSize = request.expectedSize == null ? -1L : request.expectedSize;
        spec.rangeStart = request.rangeStart;
        spec.rangeEnd = request.rangeEnd;
        spec.submittedAt = now;
        spec.priority = request.priority == 1 ? 1 : 0;
        spec.taskId = taskId;
        spec.descriptor = expectedDescriptor;
        if (request.cachePolicy != null) {
            spec.digestAlgorithm = "md5".equals(request.cachePolicy.algorithm) ? 1 : "sha256".equals(request.cachePolicy.algorithm) ? 2 : 0;
            spec.digest = request.cachePolicy.digest;
        }
        int status;
        ArrayList events = new ArrayList();
        int[] failureStatus = new int[1];
        this.mutex.lock();
        try {
            status = this.core.submit(nowMillis(), spec);
            if (status == 0) {
                this.mutationCount.incrementAndGet();
                downloadJob.offset = this.core.waiterJob(downloadJob.jobId);
                synchronized (this.stateLock) {
                    this.activeRequests.put(downloadJob.jobId, downloadJob);
                    if (!this.entries.containsKey(downloadJob.offset)) {
                        this.entries.put(downloadJob.offset, new ActiveDownload(taskId, expectedDescriptor, request));
                    }
                    if (!this.closed && !this.finished && (this.pruneFuture == null || this.pruneFuture.isCancelled() || this.pruneFuture.isDone())) {
                        try {
                            this.pruneFuture = this.deadlineExecutor.scheduleWithFixedDelay(new MaintenanceTask(this), 50L, 50L, TimeUnit.MILLISECONDS);
                        } catch (RejectedExecutionException ex) {
                        }
                    }
                }
            } else {
                failureStatus[0] = status;
            }
            this.collectEvents(events);
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
        if (failureStatus[0] != 0) {
            String reason;
            if (failureStatus[0] > 0) {
                reason = ResourceCore.errorName(failureStatus[0]);
            } else {
                reason = failureStatus[0] != -4 && failureStatus[0] != -1 ? "io" : "configuration";
            }
            ResourceError error = new ResourceError(null, reason);
            downloadJob.state = error.reason.equals("cancelled") ? "cancelled" : "failed";
            synchronized (downloadJob) {
                try {
                    downloadJob.callback.handleResult(error);
                } catch (RuntimeException ignored) {
                }
            }
            return downloadJob;
        }
        this.dispatchReady();
        return downloadJob;
    }

    public final void reportFileState(long jobId, ActiveDownload download, int operation, File file, int digestAlgorithm, boolean requireExistence) {
        PlaybackState info = PlaybackState.create(operation);
        long size = file.isFile() ? file.length() : 0L;
        if (requireExistence) {
            info.timeV = size;
        } else {
            info.timeU = size;
        }
        if (file.isFile() && digestAlgorithm != 0) {
            // Reuse the digest computed while streaming when the part file is unchanged.
            if (!requireExistence && download.cachedDigest != null && download.digestAlgorithm == digestAlgorithm && download.cachedLength == size && file.equals(download.cachedFile) && file.lastModified() == download.cachedModified) {
                this.verifyHits.incrementAndGet();
                info.tag = download.cachedDigest;
                info.flagJ = true;
            } else {
                try {
                    this.verifyMisses.incrementAndGet();
                    info.tag = computeDigest(file, digestAlgorithm, download);
                    info.flagJ = true;
                } catch (IOException digestError) {
                    info.flagJ = false;
                }
            }
        }
        this.report(jobId, info);
    }

    public static String computeDigest(File file, int algorithm, ActiveDownload download)
            throws IOException {
        if (algorithm == 0) {
            throw new IOException("no declared digest");
        }
        ResourceHash digest = ResourceHash.create(algorithm == 1 ? 1 : 2);
        if (digest == null) {
            throw new IOException("resource digest unavailable");
        }
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = input.read(buffer)) != -1) {
                if (download.cancelled) {
                    throw new InterruptedIOException("verification cancelled");
                }
                if (digest.update(0, count, buffer) != 0) {
                    throw new IOException("resource digest rejected");
                }
            }
            String hex = digest.finish();
            if (hex == null) {
                throw new IOException("resource digest unavailable");
            }
            return hex;
        } finally {
            digest.close();
        }
    }

    public final void dispatchAll(List events) {
        int index = 0;
        int count = events.size();
        while (index < count) {
            ResourceEvent event = (ResourceEvent) events.get(index);
            ++index;
            try {
                this.handleEvent(event);
            } catch (RuntimeException ignored) {
                DownloadJob job;
                synchronized (this.stateLock) {
                    job = (DownloadJob) this.activeRequests.remove(event.downloadId);
                }
                if (job != null) {
                    job.state = "failed";
                    synchronized (job) {
                        try {
                            job.callback.handleResult(new ResourceError(null, "io"));
                        } catch (RuntimeException ignoredAgain) {
                        }
                    }
                }
            }
        }
    }

    public final void handleEvent(ResourceEvent event) {
        DownloadJob job;
        synchronized (this.stateLock) {
            job = (DownloadJob) this.activeRequests.get(event.downloadId);
        }
        switch (event.kind) {
            case 6:
                if (job != null) {
                    job.state = "running";
                }
                break;
            case 1:
                if (job != null) {
                    String state = event.state == 2 ? "running" : "queued";
                    if (!"ready".equals(job.state) && !"failed".equals(job.state) && !"cancelled".equals(job.state)) {
                        job.state = state;
                    }
                }
                break;
            case 7:
                this.releaseLease();
                break;
            case 2:
                if (job != null) {
                    try {
                        job.callback.finishWith(event.offset, event.limit >= 0L ? event.limit : null);
                    } catch (RuntimeException ignoredWriteFailure) {
                    }
                }
                break;
            case 3: {
                if (job == null) {
                    break;
                }
                File leaseDir;
                synchronized (this.stateLock) {
                    this.activeRequests.remove(event.downloadId);
                    leaseDir = (File) this.leaseFiles.remove(event.downloadId);
                    if (leaseDir == null) {
                        leaseDir = job.file;
                    }
                    job.file = null;
                }
                if (leaseDir == null) {
                    // No lease copy was made; let the core release the reservation.
                    long generation = event.size;
                    ArrayList events = new ArrayList();
                    this.mutex.lock();
                    try {
                        this.core.releaseLease(generation);
                        this.collectEvents(events);
                    } finally {
                        this.mutex.unlock();
                    }
                    this.dispatchAll(events);
                    break;
                }
                if (event.digestKind != 0) {
                    String digest = event.digestKind == 1 ? "md5" : "sha256";
                    String candidate = event.digest;
                    String regex = digest.equals("md5") ? "[0-9a-fA-F]{32}" : "[0-9a-fA-F]{64}";
                    if (!"md5".equals(digest) && !"sha256".equals(digest)
                            || candidate == null || !candidate.matches(regex)) {
                        deleteDirectory(leaseDir);
                        // The copy is gone, so the core's reservation is given back as well.
                        ArrayList released = new ArrayList();
                        this.mutex.lock();
                        try {
                            this.core.releaseLease(event.size);
                            this.collectEvents(released);
                        } finally {
                            this.mutex.unlock();
                        }
                        this.dispatchAll(released);
                        job.state = "failed";
                        synchronized (job) {
                            try {
                                job.callback.handleResult(new ResourceError(null, "io"));
                            } catch (RuntimeException ignoredDeliveryFailure) {
                            }
                        }
                        break;
                    }
                    candidate.toLowerCase(Locale.ROOT);
                }
                String sessionId = leaseDir.getName();
                File resourceFile = new File(leaseDir, "resource");
                TaskDeletion closeable = new TaskDeletion(sessionId, resourceFile, this);
                synchronized (this.stateLock) {
                    this.sessions.put(sessionId, new LeaseEntry(leaseDir, event.size));
                }
                job.state = "ready";
                synchronized (job) {
                    try {
                        job.callback.commitDownload(closeable);
                    } catch (RuntimeException publishFailure) {
                        closeable.delete();
                    }
                }
                break;
            }
            case 4:
            case 5: {
                File leaseDir;
                synchronized (this.stateLock) {
                    leaseDir = (File) this.leaseFiles.remove(event.downloadId);
                    this.activeRequests.remove(event.downloadId);
                }
                if (leaseDir != null) {
                    deleteDirectory(leaseDir);
                }
                if (job == null) {
                    break;
                }
                boolean cancelled = event.kind == 5;
                job.state = cancelled ? "cancelled" : "failed";
                ResourceError error = cancelled ? new ResourceError(null, "cancelled") : new ResourceError(event.httpCode >= 0 ? event.httpCode : null, ResourceCore.errorName(event.code));
                synchronized (job) {
                    try {
                        job.callback.handleResult(error);
                    } catch (RuntimeException ignoredDeliveryFailure) {
                    }
                }
                break;
            }
            case 8: {
                ActiveDownload entry;
                synchronized (this.stateLock) {
                    entry = (ActiveDownload) this.entries.get(event.jobKey);
                }
                if (entry == null) {
                    break;
                }
                entry.cancelled = true;
                this.cancelCall(entry);
                break;
            }
            default:
                break;
        }
    }

    public final void drainEvents() {
        ArrayList events = new ArrayList();
        this.mutex.lock();
        try {
            this.collectEvents(events);
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
    }

    public final void collectEvents(List events) {
        for (ResourceEvent event = this.core.nextEvent(); event != null; event = this.core.nextEvent()) {
            events.add(event);
        }
    }

    public final void releaseLock(long downloadId) {
        ActiveDownload entry;
        synchronized (this.stateLock) {
            entry = (ActiveDownload) this.entries.get(downloadId);
        }
        if (entry == null) {
            return;
        }
        FileLock lock;
        synchronized (this.stateLock) {
            lock = entry.lock;
            entry.lock = null;
        }
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException ignored) {
            }
        }
    }

    public final void finishEntry(long downloadId) {
        ActiveDownload entry;
        synchronized (this.stateLock) {
            entry = (ActiveDownload) this.entries.get(downloadId);
        }
        if (entry == null) {
            return;
        }
        new File(this.objectsDir, entry.objectKey + ".active").delete();
        this.releaseLock(downloadId);
    }

    public final void releaseLease() {
        synchronized (this.stateLock) {
            if (!this.closed || !this.idle || !this.sessions.isEmpty() || this.released) {
                return;
            }
            this.released = true;
        }
        synchronized (this.leaseLock) {
            if (this.ownerFile != null) {
                try {
                    this.ownerLock.release();
                    this.ownerFile.close();
                } catch (IOException ignored) {
                }
                new File(this.leaseOwnerDir, "owner.lock").delete();
                this.leaseOwnerDir.delete();
                try {
                    OWNED_LEASES.remove(this.leaseOwnerDir.getCanonicalPath());
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void deleteDirectory(File directory) {
        try {
            if (!directory.getCanonicalFile().equals(directory.getAbsoluteFile())) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    public final void awaitEntry(long jobId, long milliseconds) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(0L, milliseconds));
        while (true) {
            ActiveDownload entry;
            synchronized (this.stateLock) {
                entry = (ActiveDownload) this.entries.get(jobId);
            }
            if (this.closed || entry != null && entry.cancelled) {
                return;
            }
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0L) {
                return;
            }
            Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(remaining) + 1L, 25L));
        }
    }

    // A report rides in PlaybackState's slots: source the descriptor, codec/mimeType the stored/response ETag,
    // language/label Content-Range/Content-Encoding, positionMs the durable offset, startMs the total size,
    // endMs Content-Length, timeW/timeX/timeY written/lease size/Retry-After, channels the lock state,
    // sampleRate the outcome, width the failure, height the status, bitrate the network error, flagG published,
    // flagH lease copied, flagI resumable, flagK verified exists, flagL has ETag, flagR/S/T header overflow.
    public final void report(long jobId, PlaybackState info) {
        ArrayList events = new ArrayList();
        this.mutex.lock();
        try {
            this.core.report(nowMillis(), jobId, info);
            this.collectEvents(events);
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
    }

    public final void maybeShutdown() {
        synchronized (this.stateLock) {
            if (this.finished || !this.closed || !this.idle || !this.sessions.isEmpty()) {
                return;
            }
            this.finished = true;
        }
        this.releaseLease();
        try {
            this.core.destroy();
        } catch (RuntimeException ignored) {
        }
    }

    public final void acquireLease(long downloadId) throws IOException, InterruptedException {
        synchronized (this.leaseLock) {
            if (this.ownerFile == null) {
                FileLock fileLock = this.fileLocks.tryLock(Long.MAX_VALUE - 3L);
                while (fileLock == null) {
                    this.awaitEntry(downloadId, 2L);
                    fileLock = this.fileLocks.tryLock(Long.MAX_VALUE - 3L);
                }
                try {
                    if (!this.leaseOwnerDir.mkdir() && !this.leaseOwnerDir.isDirectory()) {
                        throw new IOException("lease owner unavailable");
                    }
                    RandomAccessFile owner = new RandomAccessFile(new File(this.leaseOwnerDir, "owner.lock"), "rw");
                    FileLock lock = owner.getChannel().tryLock();
                    if (lock == null) {
                        owner.close();
                        throw new IOException("lease owner unavailable");
                    }
                    this.ownerFile = owner;
                    this.ownerLock = lock;
                    OWNED_LEASES.add(this.leaseOwnerDir.getCanonicalPath());
                } finally {
                    fileLock.release();
                }
            }
        }
    }

    public final void startDownload(long jobId, ActiveDownload download) throws InterruptedException {
        FileLock lock = null;
        try {
            lock = this.fileLocks.lockByKey(download.objectKey);
        } catch (IOException ignored) {
        }
        PlaybackState info = PlaybackState.create(1);
        if (lock == null) {
            // Another owner holds the object; report its descriptor and back off briefly.
            info.channels = 2;
            try {
                info.source = loadProperties(new File(this.objectsDir, download.objectKey + ".active")).getProperty("descriptor", "");
            } catch (IOException metadataIgnored) {
                info.source = "";
            }
            this.report(jobId, info);
            this.awaitEntry(jobId, 25L);
            return;
        }
        synchronized (this.stateLock) {
            download.lock = lock;
        }
        info.channels = 1;
        try {
            Properties marker = new Properties();
            marker.setProperty("descriptor", download.descriptor);
            storeProperties(new File(this.objectsDir, download.objectKey + ".active"), marker);
        } catch (IOException markerFailure) {
            PlaybackState failure = PlaybackState.create(1);
            failure.sampleRate = 1;
            failure.width = 4;
            failure.flagG = false;
            failure.flagH = false;
            failure.height = 8;
            this.report(jobId, failure);
            return;
        }
        this.report(jobId, info);
    }

    public final void applyCommand(long downloadId, ResourceCommand command) throws InterruptedException {
        ActiveDownload entry;
        synchronized (this.stateLock) {
            entry = (ActiveDownload) this.entries.get(downloadId);
        }
        if (entry == null) {
            return;
        }
        if (command.kind != 13) {
            closeBody(entry);
        }
        File target = new File(this.objectsDir, entry.objectKey + ".verified");
        File temporary = new File(this.objectsDir, entry.objectKey + ".part");
        File properties = new File(this.objectsDir, entry.objectKey + ".partial.properties");
        switch (command.kind) {
            case 1:
                this.startDownload(downloadId, entry);
                break;
            case 2: {
                PlaybackState report = PlaybackState.create(2);
                Properties saved;
                try {
                    saved = loadProperties(properties);
                } catch (IOException metadataIgnored) {
                    saved = new Properties();
                }
                String currentDescriptor = saved.getProperty("descriptor", "");
                String validator = saved.getProperty("etag", "");
                long stored;
                try {
                    stored = Long.parseLong(saved.getProperty("durableOffset", "0"));
                } catch (NumberFormatException metadataIgnored) {
                    stored = 0L;
                }
                report.flagI = !currentDescriptor.isEmpty() && !validator.isEmpty();
                report.source = currentDescriptor;
                report.codec = validator;
                report.positionMs = stored;
                report.timeU = temporary.isFile() ? temporary.length() : 0L;
                report.flagK = target.isFile();
                report.timeV = target.isFile() ? target.length() : 0L;
                this.report(downloadId, report);
                break;
            }
            case 3:
                this.reportFileState(downloadId, entry, 3, target, command.digestAlgorithm, true);
                break;
            case 4:
                this.fetchRange(downloadId, command, entry);
                break;
            case 9: {
                PlaybackState report = PlaybackState.create(9);
                try {
                    report.timeW = temporary.length();
                    try {
                        Os.rename(temporary.getAbsolutePath(), target.getAbsolutePath());
                    } catch (ErrnoException renameError) {
                        throw new IOException("resource publication failed", renameError);
                    }
                    properties.delete();
                    report.flagG = true;
                } catch (IOException metadataIgnored) {
                    report.flagG = false;
                }
                this.report(downloadId, report);
                break;
            }
            case 10: {
                PlaybackState report = PlaybackState.create(10);
                File copied = (command.flags & 4) != 0 ? temporary : target;
                if (!copied.isFile() || copied.length() > command.maxLeaseBytes) {
                    report.flagH = false;
                    report.height = copied.isFile() ? 7 : 8;
                    this.report(downloadId, report);
                    break;
                }
                File continueResource = new File(this.leaseOwnerDir, UUID.randomUUID().toString());
                File continuation = new File(continueResource, "resource");
                DownloadJob job;
                synchronized (this.stateLock) {
                    job = (DownloadJob) this.activeRequests.get(command.leaseJobId);
                }
                try {
                    this.acquireLease(downloadId);
                    if (!continueResource.mkdir()) {
                        throw new IOException("lease unavailable");
                    }
                    try (InputStream input = new FileInputStream(copied);
                         FileOutputStream output = new FileOutputStream(continuation)) {
                        byte[] buffer = new byte[65536];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            if (this.closed) {
                                throw new InterruptedIOException("lease copy cancelled");
                            }
                            output.write(buffer, 0, count);
                        }
                        output.getFD().sync();
                    }
                    report.flagH = true;
                    report.timeX = continuation.length();
                    copied.setLastModified(System.currentTimeMillis());
                    synchronized (this.stateLock) {
                        this.leaseFiles.put(command.leaseJobId, continueResource);
                        if (job != null) {
                            job.file = continueResource;
                        }
                    }
                } catch (IOException situational) {
                    deleteDirectory(continueResource);
                    report.flagH = false;
                    report.height = 8;
                }
                this.report(downloadId, report);
                // Drop a lease copy that the report did not hand over to the job.
                File previous;
                synchronized (this.stateLock) {
                    previous = (File) this.leaseFiles.remove(command.leaseJobId);
                    if (job != null && job.file == continueResource) {
                        job.file = null;
                    }
                }
                if (previous != null) {
                    deleteDirectory(previous);
                }
                break;
            }
            case 11:
                entry.digestAlgorithm = 0;
                entry.cachedDigest = null;
                entry.cachedLength = -1L;
                entry.cachedFile = null;
                entry.cachedModified = -1L;
                if ((command.flags & 1) != 0) {
                    String replacementTag = command.etag;
                    long declaredSize = command.durableOffset;
                    if (replacementTag != null && !replacementTag.isEmpty()) {
                        try {
                            Properties updated = new Properties();
                            updated.setProperty("descriptor", entry.descriptor);
                            updated.setProperty("etag", replacementTag);
                            updated.setProperty("durableOffset", Long.toString(declaredSize));
                            storeProperties(properties, updated);
                        } catch (IOException ignored) {
                        }
                    }
                } else if ((command.flags & 2) != 0) {
                    if (temporary.exists()) {
                        temporary.delete();
                    }
                    properties.delete();
                }
                new File(this.objectsDir, entry.objectKey + ".active").delete();
                this.releaseLock(downloadId);
                this.report(downloadId, PlaybackState.create(11));
                break;
            case 5:
                try {
                    if (command.etag.isEmpty()) {
                        properties.delete();
                    } else {
                        Properties metadata = new Properties();
                        metadata.setProperty("descriptor", entry.descriptor);
                        metadata.setProperty("etag", command.etag);
                        metadata.setProperty("durableOffset", Long.toString(command.durableOffset));
                        storeProperties(properties, metadata);
                    }
                    this.report(downloadId, PlaybackState.create(5));
                } catch (IOException metadataIgnored) {
                    PlaybackState report = PlaybackState.create(5);
                    report.sampleRate = 1;
                    report.width = 4;
                    report.flagG = false;
                    report.flagH = false;
                    report.height = 8;
                    this.report(downloadId, report);
                }
                break;
            case 6:
                entry.digestAlgorithm = 0;
                entry.cachedDigest = null;
                entry.cachedLength = -1L;
                entry.cachedFile = null;
                entry.cachedModified = -1L;
                if (temporary.exists()) {
                    temporary.delete();
                }
                properties.delete();
                this.report(downloadId, PlaybackState.create(6));
                break;
            case 7:
                this.awaitEntry(downloadId, command.delayMs);
                this.report(downloadId, PlaybackState.create(7));
                break;
            case 8:
                this.reportFileState(downloadId, entry, 8, temporary, command.digestAlgorithm, false);
                break;
            case 13: {
                entry.digestAlgorithm = 0;
                entry.cachedDigest = null;
                entry.cachedLength = -1L;
                entry.cachedFile = null;
                entry.cachedModified = -1L;
                PlaybackState report = PlaybackState.create(4);
                InputStream body = entry.body;
                long declaredSize = command.resumeOffset;
                long written = declaredSize;
                long lastFlush = Long.MIN_VALUE;
                if ((command.flags & 1) != 0) {
                    try {
                        Properties updated = new Properties();
                        updated.setProperty("descriptor", entry.descriptor);
                        updated.setProperty("etag", command.etag);
                        updated.setProperty("durableOffset", Long.toString(command.durableOffset));
                        storeProperties(properties, updated);
                    } catch (IOException metadataIgnored) {
                        closeBody(entry);
                        report.sampleRate = 1;
                        report.width = 4;
                        this.report(downloadId, report);
                        break;
                    }
                } else if (properties.exists() && !properties.delete()) {
                    closeBody(entry);
                    report.sampleRate = 1;
                    report.width = 4;
                    this.report(downloadId, report);
                    break;
                }
                if (body == null) {
                    closeBody(entry);
                    report.sampleRate = 1;
                    report.width = 2;
                    report.timeW = 0L;
                    this.report(downloadId, report);
                    break;
                }
                byte[] buffer = new byte[65536];
                if (declaredSize > 0L && temporary.isFile() && temporary.length() != declaredSize) {
                    try (RandomAccessFile truncated = new RandomAccessFile(temporary, "rw")) {
                        truncated.setLength(declaredSize);
                        truncated.getFD().sync();
                    } catch (IOException prepareFailure) {
                        report.sampleRate = 1;
                        report.width = 4;
                        this.report(downloadId, report);
                        break;
                    }
                }
                // Only a download from offset zero can be hashed while streaming.
                int algorithm = 0;
                if (declaredSize == 0L && entry.request.cachePolicy != null) {
                    algorithm = "md5".equals(entry.request.cachePolicy.algorithm) ? 1 : "sha256".equals(entry.request.cachePolicy.algorithm) ? 2 : 0;
                }
                ResourceHash digest = algorithm == 0 ? null : ResourceHash.create(algorithm == 1 ? 1 : 2);
                long currentLimit = command.quotaLimit;
                long seenMutation = this.mutationCount.get();
                long interval = Math.max(0L, this.config.flushIntervalMs);
                try (FileOutputStream output = new FileOutputStream(temporary, declaredSize > 0L)) {
                    while (true) {
                        int count;
                        try {
                            count = body.read(buffer);
                        } catch (IOException readFailure) {
                            long syncedOffset = syncOrFallback(output, written, declaredSize);
                            report.sampleRate = 1;
                            report.width = 2;
                            report.bitrate = readFailure instanceof SocketTimeoutException ? 2 : 3;
                            report.timeW = written;
                            report.positionMs = syncedOffset;
                            this.report(downloadId, report);
                            break;
                        }
                        if (count == -1) {
                            long syncedOffset = syncOrFallback(output, written, declaredSize);
                            if (digest != null && syncedOffset == written) {
                                String declaredDigest = digest.finish();
                                if (declaredDigest != null && digest.size == written) {
                                    entry.digestAlgorithm = algorithm;
                                    entry.cachedDigest = declaredDigest;
                                    entry.cachedLength = written;
                                    entry.cachedFile = temporary;
                                    entry.cachedModified = temporary.lastModified();
                                }
                            }
                            report.sampleRate = 0;
                            report.timeW = written;
                            report.positionMs = syncedOffset;
                            report.startMs = command.totalSize;
                            this.report(downloadId, report);
                            break;
                        }
                        long currentMutation = this.mutationCount.get();
                        if (currentMutation != seenMutation) {
                            currentLimit = this.extendQuota(downloadId, currentLimit);
                            lastFlush = Long.MIN_VALUE;
                            seenMutation = currentMutation;
                        }
                        if (count > currentLimit - written) {
                            currentLimit = this.extendQuota(downloadId, currentLimit);
                            seenMutation = this.mutationCount.get();
                            if (count > currentLimit - written) {
                                long syncedOffset = syncOrFallback(output, written, declaredSize);
                                report.sampleRate = 1;
                                report.width = 6;
                                report.timeW = written;
                                report.positionMs = syncedOffset;
                                this.report(downloadId, report);
                                break;
                            }
                        }
                        try {
                            output.write(buffer, 0, count);
                        } catch (IOException writeFailure) {
                            report.sampleRate = 1;
                            report.width = 4;
                            report.timeW = written;
                            this.report(downloadId, report);
                            break;
                        }
                        if (digest != null && digest.update(0, count, buffer) != 0) {
                            digest.close();
                            digest = null;
                        }
                        written += count;
                        long now = nowMillis();
                        if (!entry.cancelled && !this.closed && lastFlush != Long.MIN_VALUE && now - lastFlush < interval) {
                            continue;
                        }
                        Long totalSize = command.totalSize < 0L ? null : command.totalSize;
                        if (this.checkQuota(downloadId, written, totalSize) == 1) {
                            long syncedOffset = syncOrFallback(output, written, declaredSize);
                            report.sampleRate = 2;
                            report.timeW = written;
                            report.positionMs = syncedOffset;
                            this.report(downloadId, report);
                            break;
                        }
                        lastFlush = now;
                    }
                } catch (IOException writeFailure) {
                    report.sampleRate = 1;
                    report.width = 4;
                    report.timeW = written;
                    this.report(downloadId, report);
                } finally {
                    if (digest != null) {
                        digest.close();
                    }
                    closeBody(entry);
                }
                break;
            }
            default:
                break;
        }
    }

    public static void closeBody(ActiveDownload entry) {
        ResponseCloser body = entry.response;
        entry.response = null;
        entry.body = null;
        if (body != null) {
            try {
                body.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public final void fetchRange(long downloadId, ResourceCommand command, ActiveDownload download) {
        PlaybackState info = PlaybackState.create(12);
        Map headers = new LinkedHashMap(download.request.headers);
        headers.put("Accept-Encoding", "identity");
        if (command.resumeOffset > 0L) {
            StringBuilder range = new StringBuilder("bytes=");
            headers.put("Range", range.append(command.resumeOffset).append("-").toString());
            headers.put("If-Range", command.ifRange);
        }
        DelegatingHolder holder = this.http;
        String url = download.request.url;
        TimingEventListener tracker = new TimingEventListener();
        TrailerHolder trailers = new TrailerHolder();
        Request.Builder builder = new Request.Builder().url(url);
        builder.method("GET", null);
        builder.tag(TimingEventListener.class, tracker);
        builder.tag(TrailerHolder.class, trailers);
        for (Map.Entry header : (Set<Map.Entry>) headers.entrySet()) {
            builder.header((String) header.getKey(), (String) header.getValue());
        }
        Call call = ((OkHttpClient) holder.target).newCall(builder.build());
        ResponseBuilder wrapper = new ResponseBuilder(call, trailers, tracker);
        synchronized (this.stateLock) {
            download.call = wrapper;
            download.cancelRequested = false;
        }
        if (download.cancelled) {
            this.cancelCall(download);
        }
        try {
            ResponseCloser body = wrapper.build();
            download.response = body;
            info.height = body.code;
            String entityTag = body.response.header("ETag", null);
            info.flagL = entityTag != null;
            info.mimeType = entityTag == null ? "" : entityTag;
            info.flagR = entityTag != null && entityTag.length() > 1024;
            info.endMs = body.response.body() == null ? 0L : body.response.body().contentLength();
            String contentRange = body.response.header("Content-Range", null);
            info.flagS = contentRange != null && contentRange.length() > 96;
            info.language = contentRange == null ? "" : contentRange.substring(0, Math.min(contentRange.length(), 96));
            String contentEncoding = body.response.header("Content-Encoding", null);
            info.flagT = contentEncoding != null && contentEncoding.length() > 32;
            info.label = contentEncoding == null ? "" : contentEncoding.substring(0, Math.min(contentEncoding.length(), 32));
            info.timeY = parseRetryAfter(body.response.header("Retry-After", null));
            download.body = body.response.body().byteStream();
        } catch (IOException problem) {
            info.sampleRate = 1;
            info.width = 2;
            info.bitrate = problem instanceof SocketTimeoutException || problem instanceof InterruptedIOException
                    ? 2
                    : 1;
        } finally {
            this.captureTrailers(downloadId, wrapper);
        }
        this.report(downloadId, info);
    }

    public final long extendQuota(long downloadId, long currentLimit) {
        this.quotaCalls.incrementAndGet();
        this.mutex.lock();
        try {
            long[] quota = this.core.quotaFor(downloadId);
            return quota != null ? quota[0] : currentLimit;
        } finally {
            this.mutex.unlock();
        }
    }

    public final int checkQuota(long downloadId, long writtenBytes, Long totalBytes) {
        this.quotaChecks.incrementAndGet();
        ArrayList events = new ArrayList();
        int status;
        this.mutex.lock();
        try {
            status = this.core.progress(nowMillis(), downloadId, writtenBytes, totalBytes == null ? -1L : totalBytes);
            this.collectEvents(events);
        } finally {
            this.mutex.unlock();
        }
        this.dispatchAll(events);
        return status;
    }

    public final void feedQuota(QuotaHandle quota) throws IOException {
        File[] files = this.objectsDir.listFiles();
        if (files == null) {
            return;
        }
        TreeMap<String, List<File>> groups = new TreeMap<>();
        int index = 0;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                if (name.matches("[0-9a-f]{64}\\..*")) {
                    groups.computeIfAbsent(name.substring(0, 64), key -> new ArrayList<>()).add(file);
                }
            }
        }
        for (Map.Entry<String, List<File>> group : groups.entrySet()) {
            String key = group.getKey();
            FileLock lock = this.fileLocks.lockByKey(key);
            int lockState;
            long newest;
            try {
                lockState = lock == null ? 2 : 1;
                newest = 0L;
                for (File file : group.getValue()) {
                    if (file.getName().endsWith(".active")) {
                        // A marker left by an owner that no longer holds the lock.
                        if (lock != null) {
                            file.delete();
                        }
                        continue;
                    }
                    newest = Math.max(newest, file.lastModified());
                }
            } finally {
                if (lock != null) {
                    lock.release();
                }
            }
            int count = Math.min(group.getValue().size(), 8);
            int[] kinds = new int[count];
            long[] sizes = new long[count];
            for (File file : group.getValue()) {
                if (index >= count) {
                    break;
                }
                String name = file.getName();
                kinds[index] = name.endsWith(".active") ? 3
                        : name.endsWith(".verified") ? 0 : name.endsWith(".part") ? 1 : 2;
                sizes[index] = file.length();
                index++;
            }
            String groupKey = group.getKey();
            long handle = quota.handle;
            if (handle != 0L && groupKey != null && count <= 8) {
                ResourceAlgorithms.nativeQuotaAdd(handle, lockState, newest, groupKey, kinds, sizes);
            }
            index = 0;
        }
    }

    public final void pruneQuotaLoop() {
        SharedFileLock fileLocks = this.fileLocks;
        try {
            FileLock prefixLock = fileLocks.tryLock(Long.MAX_VALUE - 2L);
            if (prefixLock == null) {
                return;
            }
            this.quotaRuns.incrementAndGet();
            try {
                long nativeHandle = ResourceAlgorithms.nativeQuotaNew(this.config.quotaLimit);
                QuotaHandle quota;
                if (nativeHandle == 0L) {
                    quota = null;
                } else {
                    quota = new QuotaHandle();
                    quota.handle = nativeHandle;
                }
                if (quota != null) {
                    try {
                        boolean more;
                        do {
                            this.feedQuota(quota);
                            while (true) {
                                QuotaCandidate candidate = null;
                                if (quota.handle != 0L) {
                                    long[] stats = new long[4];
                                    String[] keys = new String[1];
                                    if (ResourceAlgorithms.nativeQuotaNext(quota.handle, stats, keys) == 0) {
                                        candidate = new QuotaCandidate(keys[0] == null ? "" : keys[0]);
                                    }
                                }
                                if (candidate == null) {
                                    break;
                                }
                                String key = candidate.key;
                                FileLock objectLock = fileLocks.lockByKey(key);
                                if (objectLock == null) {
                                    if (quota.handle != 0L) {
                                        ResourceAlgorithms.nativeQuotaReport(quota.handle, key, 2, 0L);
                                    }
                                    continue;
                                }
                                long freed = 0L;
                                try {
                                    File[] files = this.objectsDir.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file.isFile() && file.getName().startsWith(key + ".")) {
                                                long length = file.length();
                                                if (file.delete()) {
                                                    freed += length;
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    objectLock.release();
                                }
                                if (quota.handle != 0L && freed >= 0L) {
                                    ResourceAlgorithms.nativeQuotaReport(quota.handle, key, 1, freed);
                                }
                            }
                            QuotaSummary summary = null;
                            if (quota.handle != 0L) {
                                long[] totals = new long[16];
                                if (ResourceAlgorithms.nativeQuotaSummary(quota.handle, totals) == 0) {
                                    summary = new QuotaSummary(totals);
                                }
                            }
                            more = summary != null && summary.hasMore;
                        } while (more);
                    } finally {
                        quota.close();
                    }
                }
            } finally {
                prefixLock.release();
            }
        } catch (IOException ignored) {
        }
    }

    public static long measureObjectsBytes(File directory) {
        if (directory == null || !directory.exists()) {
            return 0L;
        }
        try {
            directory = directory.getCanonicalFile();
            if (!directory.isDirectory()) {
                return 0L;
            }
            File objects = new File(directory, "objects");
            if (!objects.isDirectory() || !isChildOf(directory, objects)) {
                return 0L;
            }
            objects = objects.getCanonicalFile();
            File[] files = objects.listFiles();
            if (files == null) {
                return 0L;
            }
            long bytes = 0L;
            for (File file : files) {
                if (file.isFile() && isChildOf(objects, file) && !file.getName().endsWith(".active")) {
                    bytes += Math.max(0L, file.length());
                }
            }
            return bytes;
        } catch (IOException e) {
            return 0L;
        }
    }

    public static long pruneDirectory(SharedFileLock close, File objects, File leasesDir, Set activeObjectIds) {
        long reclaimed = 0L;
        FileLock keyLock = null;
        try {
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(0L, 500L));
            while ((keyLock = close.tryLock(Long.MAX_VALUE - 2L)) == null) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0L) {
                    return 0L;
                }
                try {
                    Thread.sleep(Math.min(10L, Math.max(1L, TimeUnit.NANOSECONDS.toMillis(remaining))));
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return 0L;
                }
            }
            pruneStaleLeases(close, leasesDir);
            if (!objects.isDirectory() && !objects.mkdirs()) {
                return 0L;
            }
            File canonical = objects.getCanonicalFile();
            File[] files = canonical.listFiles();
            if (files == null) {
                return 0L;
            }
            TreeMap<String, List<File>> groups = new TreeMap<>();
            long now = System.currentTimeMillis();
            for (File f : files) {
                if (!f.isFile() || !isChildOf(canonical, f)) continue;
                String name = f.getName();
                if (!name.matches("[0-9a-f]{64}\\..*")) {
                    if (name.endsWith(".tmp") && now - f.lastModified() > 60000L) {
                        long length = Math.max(0L, f.length());
                        if (f.delete()) {
                            reclaimed += length;
                        }
                    }
                } else {
                    groups.computeIfAbsent(name.substring(0, 64), key -> new ArrayList<>()).add(f);
                }
            }
            for (Map.Entry<String, List<File>> group : groups.entrySet()) {
                if (activeObjectIds.contains(group.getKey())) continue;
                FileLock objectLock = close.lockByKey(group.getKey());
                if (objectLock == null) continue;
                try {
                    for (File file : group.getValue()) {
                        boolean lock = file.getName().endsWith(".active");
                        long length = lock ? 0L : Math.max(0L, file.length());
                        boolean deleted = file.delete();
                        if (!deleted || lock) continue;
                        reclaimed += length;
                    }
                } finally {
                    objectLock.release();
                }
            }
            long n = reclaimed;
            return n;
        } catch (IOException ignored) {
        } finally {
            if (keyLock != null) {
                try {
                    keyLock.release();
                } catch (IOException ignored) {
                }
            }
        }
        return reclaimed;
    }

    public static void pruneStaleLeases(SharedFileLock fileLocks, File leasesDir) {
        try {
            FileLock fileLock = fileLocks.tryLock(Long.MAX_VALUE - 3L);
            if (fileLock == null) {
                return;
            }
            File[] children;
            try {
                children = leasesDir.listFiles();
            } finally {
                fileLock.release();
            }
            if (children == null) {
                return;
            }
            File canonicalLeases = leasesDir.getCanonicalFile();
            for (File child : children) {
                if (!child.isDirectory() || !isChildOf(canonicalLeases, child)
                        || OWNED_LEASES.contains(child.getCanonicalPath())) {
                    continue;
                }
                // A lease whose owner lock can be taken belongs to a process that is gone.
                try (RandomAccessFile owner = new RandomAccessFile(new File(child, "owner.lock"), "rw")) {
                    FileLock ownerLock;
                    try {
                        ownerLock = owner.getChannel().tryLock();
                    } catch (OverlappingFileLockException primaryOnly) {
                        continue;
                    }
                    if (ownerLock == null) {
                        continue;
                    }
                    try {
                        File[] files = child.listFiles();
                        File canonicalLease = child.getCanonicalFile();
                        if (files != null) {
                            for (File f : files) {
                                if (!f.isDirectory() || !isChildOf(canonicalLease, f)) continue;
                                deleteDirectory(f);
                            }
                        }
                    } finally {
                        ownerLock.release();
                    }
                    new File(child, "owner.lock").delete();
                    child.delete();
                } catch (IOException skipped) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    public static boolean isChildOf(File parentDirectory, File childPath) throws IOException {
        return parentDirectory != null && new File(parentDirectory, childPath.getName()).equals(childPath.getCanonicalFile());
    }

    public final void cancelCall(ActiveDownload entry) {
        ResponseBuilder builder;
        synchronized (this.stateLock) {
            builder = entry.call;
            if (builder == null || entry.cancelRequested) {
                return;
            }
            entry.cancelRequested = true;
        }
        try {
            builder.call.cancel();
        } catch (RuntimeException ignored) {
        }
    }

    public final void captureTrailers(long jobId, ResponseBuilder wrapper) {
        Map trailers;
        try {
            synchronized (wrapper.headers) {
                trailers = new LinkedHashMap(wrapper.headers.timings);
            }
            trailers = Collections.unmodifiableMap(new LinkedHashMap(trailers));
        } catch (RuntimeException ignored) {
            return;
        }
        synchronized (this.stateLock) {
            for (DownloadJob activeDownload : (Collection<DownloadJob>) this.activeRequests.values()) {
                if (activeDownload.offset != jobId) continue;
                activeDownload.observers.add(trailers);
            }
        }
    }

    public static Properties loadProperties(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                properties.load(input);
            }
        }
        return properties;
    }

    public static void storeProperties(File destination, Properties properties) throws IOException {
        File temporary = new File(destination.getPath() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            properties.store(output, null);
            output.getFD().sync();
        }
        try {
            Os.rename(temporary.getAbsolutePath(), destination.getAbsolutePath());
        } catch (ErrnoException error) {
            throw new IOException("resource publication failed", error);
        }
    }
}
