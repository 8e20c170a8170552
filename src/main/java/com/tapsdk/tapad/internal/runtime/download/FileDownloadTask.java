/*
 * Downloads one file from a list of mirror URLs into a temporary file in a target directory, then
 * validates it and moves it into place. run() drives the work: it picks the first mirror whose
 * expiry is still in the future, retries downloadFrom on stall, I/O and unknown errors, and falls
 * back to later mirrors after clearing partial data. downloadFrom hands the transfer to a
 * DownloadAttempt when starting from zero or when a ranges file exists; otherwise it makes one
 * plain or Range request through openConnection, which follows redirects itself. Byte counters are
 * shared with listeners through addProgress under progressLock, while run state changes are made
 * under stateLock, and the cancelled and aborted flags are polled throughout to stop work.
 */
package com.tapsdk.tapad.internal.runtime.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.tapsdk.tapad.internal.network.utils.HttpsConnectionFactory;
import unnamed.CodeUtils;
import unnamed.DownloadConnectionAdapter;
import unnamed.MiscUtils;

/**
 * 单个下载任务 — 可独立运行的实体
 */
public final class FileDownloadTask implements Runnable {

    /**
     * Shared by every task; each constructor increments it, so the first task gets id 1.
     */
    public static final AtomicLong idCounter = new AtomicLong();

    /**
     * One random value per class load, joined with a task's hex id to form the key handed to
     * DownloadAttempt.
     */
    public static final String instanceId = UUID.randomUUID().toString();


    public final DownloadRequest request;
    /**
     * targetFile, tempFile and rangesFile stay null until prepareTarget runs, which happens at the
     * start of every downloadFrom; the delete helpers treat null as nothing to delete.
     */
    public File targetFile;
    public File tempFile;
    public File rangesFile;
    /**
     * Set to the thread executing run() and cleared when run() ends, both under stateLock.
     */
    public volatile Thread workerThread;

    /** 当前活跃的 DownloadAttempt */
    public volatile DownloadAttempt currentAttempt;

    /**
     * Read into a local before each callback, so the null check and the call see the same
     * listener.
     */
    public DownloadListener listener;


    /**
     * Bytes of the current file held on disk; it doubles as the resume offset for a Range request
     * and returns to zero when progress is reset or a server sends a full 200 body.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0);
    /**
     * -1 means unknown; while it is not positive, progress is reported as 0.
     */
    public volatile long totalBytes = -1;

    /**
     * The speed window fields are read and written together by addProgress and resetSpeedWindow
     * under progressLock.
     */
    public long speedWindowStart = 0;
    public long speedBaseBytes = 0;
    public volatile long bytesPerSecond = 0;
    public long lastProgressTime = 0;
    public final Object progressLock = new Object();

    // 1 idle, 2 running, 3 stalled, 4 completed, 5 failed, 6 aborted
    public volatile int state = 1;

    /**
     * When set, loops stop and run() ends in state 3 with onStalled rather than failing; a
     * successful run clears it.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Takes precedence over every other outcome at the end of run(): state 6 and onAborted.
     */
    public final AtomicBoolean aborted = new AtomicBoolean(false);

    /**
     * Index of the mirror in use; setting it to urls.size() marks every mirror exhausted and ends
     * the loop in run(). It keeps its value across runs, so a restarted task continues on the same
     * mirror.
     */
    public final AtomicInteger urlIndex;

    public final long taskId;

    /**
     * For example, task id 26 gives ".1a", so a non-resumable download of "app.apk" writes
     * "app.apk.1a.tmp", while a resumable one uses the fixed "app.apk.tmp" that a later task can
     * pick up.
     */
    public final String tempSuffix;

    /**
     * Guards running, restartPending and stalled, the state changes at the start and end of run(),
     * and the final move in commitDownload.
     */
    public final Object stateLock = new Object();
    public boolean running = false;
    public boolean restartPending = false;
    public boolean stalled = false;


    /**
     * Last failure code: 1006 for I/O or file system errors, 1007 for unusable HTTP responses,
     * 1008 for socket timeouts, 1099 for anything else, or a code from DownloadPaths.validate;
     * run() uses it to decide on retries and reports it on failure.
     */
    public volatile int errorCode = 0;
    public volatile String errorMessage = null;

    /**
     * Makes onConnected fire at most once per task, on the first plain connection that returns a
     * response code.
     */
    public final AtomicBoolean progressNotified = new AtomicBoolean(false);

    public FileDownloadTask(DownloadRequest request) {
        this.request = request;
        this.taskId = idCounter.incrementAndGet();
        this.tempSuffix = "." + Long.toHexString(taskId);
        this.urlIndex = new AtomicInteger();
    }

    @Override
    public void run() {
        // The check and the switch to running happen atomically, so a second caller of run()
        // returns at once and an aborted task never starts.
        synchronized (stateLock) {
            if (aborted.get() || running) return;
            running = true;
            workerThread = Thread.currentThread();
            state = 2;
        }
        int totalMirrors = request.urls.size();
        boolean success = false;
        // These locals shadow the fields aborted and stalled; field access below goes through
        // this.
        boolean aborted = false;
        boolean stallCleared = false;
        boolean stalled = false;
        boolean failed = false;

        while (!success && urlIndex.get() < totalMirrors
                && !this.aborted.get() && !cancelled.get()) {
            int requestedIdx = urlIndex.get();
            // Skips expired mirrors. If the index moved, data from the old mirror is discarded;
            // for example, with mirror 0 expired and mirror 1 valid, idx becomes 1 and progress is
            // reset. If that reset fails, every mirror is marked exhausted.
            int idx = findAvailableUrlIndex(requestedIdx, totalMirrors);
            if (idx != requestedIdx) {
                urlIndex.set(idx);
                if (!resetProgress()) {
                    urlIndex.set(totalMirrors);
                    break;
                }
            }
            // Every remaining mirror has expired.
            if (idx >= totalMirrors) {
                urlIndex.set(totalMirrors);
                break;
            }
            urlIndex.set(idx);
            String url = idx >= 0 && idx < request.urls.size() ? request.urls.get(idx) : null;

            boolean urlSuccess = false;
            int retry = 0;
            // Retries up to request.maxRetries extra times, so maxRetries 2 allows three calls for
            // one mirror. Exceptions are dropped because downloadFrom records its own error code.
            do {
                try {
                    urlSuccess = downloadFrom(url);
                } catch (Exception ignored) {
                }
                if (urlSuccess || this.aborted.get() || cancelled.get() || retry >= request.maxRetries) {
                    break;
                }
                // Only stalls (1008), I/O errors (1006) and unknown failures (1099) are retried.
                int retryErrorCode = errorCode;
                if (retryErrorCode != 1008 && retryErrorCode != 1006 && retryErrorCode != 1099) {
                    break;
                }
                // A resumable retry keeps the partial file so downloadFrom resumes from
                // downloadedBytes; a non-resumable retry goes ahead only if the partial file could
                // be cleared.
                retry++;
                // Retry requires a safe reset for non-resumable transfers.
            } while (request.resumable || resetProgress());

            if (urlSuccess) {
                success = true;
                break;
            }

            // urlIndex is left on this mirror, so a later run starts here again.
            if (this.aborted.get() || cancelled.get()) break;

            // Moves to the next valid mirror; when none is left, idx equals totalMirrors, the loop
            // ends, and cleanup is decided in the final block.
            idx++;
            idx = findAvailableUrlIndex(idx, totalMirrors);
            urlIndex.set(idx);
            if (idx < totalMirrors && !resetProgress()) {
                urlIndex.set(totalMirrors);
                break;
            }
        }

        // Outcome priority: aborted first, then success, then cancelled (stalled), then failed.
        synchronized (stateLock) {
            running = false;
            workerThread = null;
            if (this.aborted.get()) {
                aborted = true;
                success = false;
                this.stalled = false;
                // An aborted non-resumable transfer loses its partial file; a resumable one keeps
                // it.
                stallCleared = !request.resumable;
                state = 6;
            } else if (success) {
                restartPending = false;
                cancelled.set(false);
                state = 4;
            } else if (cancelled.get()) {
                state = 3;
                this.stalled = true;
                stalled = true;
            } else {
                // Partial data survives a failure only when there is a single mirror and the
                // transfer is resumable, so a later run can resume from it.
                stallCleared = totalMirrors > 1 || !request.resumable;
                state = 5;
                failed = true;
            }
        }
        // Runs outside stateLock because it deletes files.
        if (stallCleared) {
            resetProgress();
        }
        if (success) {
            DownloadListener l = listener;
            if (l != null) l.onCompleted(this, targetFile);
        } else if (aborted) {
            DownloadListener l = listener;
            if (l != null) l.onAborted(this);
        } else if (stalled) {
            DownloadListener l = listener;
            if (l != null) l.onStalled(this);
        } else if (failed) {
            int code = errorCode != 0
                    ? errorCode
                    : 1099;
            String msg = errorMessage != null
                    ? errorMessage
                    : "All URLs failed";
            DownloadListener l = listener;
            if (l != null) {
                // The failure goes to the manager only if the listener's key still maps to this
                // task, so a task that has been replaced cannot fail the one that replaced it.
                DownloadHandle handle = l.manager.findHandle(l.key);
                if (handle != null && handle.task == this) {
                    l.manager.fail(handle, code, msg);
                }
            }
        }
    }

    // Returns the first URL index whose expiry time (in seconds) is still in the future.
    public int findAvailableUrlIndex(int start, int total) {
        // Expiry is compared in whole seconds, and an entry equal to now counts as expired. An
        // index with no entry in urlExpiresAt never expires, and a negative start is clamped to 0.
        // For example, with start 1 and total 3, index 1 expired and index 2 still valid, the
        // result is 2; if none is valid, the result is total.
        long now = System.currentTimeMillis() / 1000;
        int i = Math.max(0, start);
        while (i < total) {
            long expiresAt = i >= 0 && i < request.urlExpiresAt.size()
                    ? request.urlExpiresAt.get(i)
                    : Long.MAX_VALUE;
            if (expiresAt > now) {
                return i;
            }
            i++;
        }
        return total;
    }

    /**
     * Clears every counter and the partial files. It returns false with code 1006 only when the
     * temp file can be neither deleted nor truncated, and callers then stop instead of mixing data
     * from different sources.
     */
    public boolean resetProgress() {
        downloadedBytes.set(0L);
        totalBytes = -1;
        bytesPerSecond = 0;
        speedWindowStart = 0;
        speedBaseBytes = 0;
        lastProgressTime = 0;
        if (deletePartialFile()) {
            return true;
        }
        errorCode = 1006;
        errorMessage = "Failed to reset partial download before mirror fallback";
        return false;
    }

    /**
     * Also removes the ".new" sibling of the ranges file; the results of delete are not checked.
     */
    public void deleteRangesFile() {
        if (rangesFile != null) {
            if (rangesFile.exists()) {
                rangesFile.delete();
            }
            File pendingRanges = new File(rangesFile.getPath() + ".new");
            if (pendingRanges.exists()) {
                pendingRanges.delete();
            }
        }
    }

    /**
     * Validates first, then checks abort and cancel under stateLock before moving the file. A file
     * that fails validation is discarded, and if discarding it fails, code 1006 replaces the
     * validation code.
     */
    public boolean commitDownload() {
        int validation = DownloadPaths.validate(request, tempFile);
        if (validation != 0) {
            String message = validation == 1005
                    ? "MD5 verification failed"
                    : "APK size verification failed";
            errorCode = validation;
            errorMessage = message;
            downloadedBytes.set(0L);
            totalBytes = -1;
            if (!deletePartialFile()) {
                errorCode = 1006;
                errorMessage = "Failed to remove invalid partial download";
            }
            return false;
        }

        synchronized (stateLock) {
            if (aborted.get() || cancelled.get()) {
                return false;
            }
            // renameTo can fail, for example across file systems, so the file is copied and the
            // temp file deleted instead.
            if (!tempFile.renameTo(targetFile)) {
                if (DownloadPaths.copyFile(tempFile, targetFile)) {
                    tempFile.delete();
                    deleteRangesFile();
                    state = 4;
                    return true;
                }
                errorCode = 1006;
                errorMessage = "Failed to commit downloaded file";
                return false;
            }
            deleteRangesFile();
            state = 4;
        }
        return true;
    }

    /**
     * Recomputes every path on each download try. The directory is request.targetDir if set, or
     * else the parent of a tempFile set by an earlier call; without either it throws.
     */
    public void prepareTarget() throws IOException {
        File dir = null;
        String targetDir = request.targetDir;
        if (targetDir != null && !targetDir.isEmpty()) {
            dir = new File(targetDir);
        } else if (tempFile != null) {
            dir = tempFile.getParentFile();
        }

        if (dir == null) {
            throw new IllegalStateException("Target directory not set");
        }

        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create target directory");
        }
        // The canonical form lets the parent check below compare fully resolved paths.
        File canonicalDir = dir.getCanonicalFile();

        String fileName = request.fileName;
        if (fileName == null || fileName.isEmpty()) {
            String defaultFilename = !request.urls.isEmpty()
                    ? request.urls.get(0)
                    : null;
            // Without a configured name, the name is derived from the first URL.
            fileName = DownloadPaths.fileNameFromUrl(defaultFilename);
        }

        targetFile = new File(canonicalDir, fileName).getCanonicalFile();

        tempFile = new File(canonicalDir, request.resumable
                ? MiscUtils.concatPair(fileName, ".tmp")
                : MiscUtils.newBuilderWith(fileName)
                        .append(tempSuffix)
                        .append(".tmp")
                        .toString()).getCanonicalFile();
        // Named after the temp file, for example "app.apk.tmp.ranges".
        rangesFile = new File(canonicalDir, tempFile.getName() + ".ranges").getCanonicalFile();

        // A name with separators or ".." would resolve outside canonicalDir, so it is rejected.
        if (!canonicalDir.equals(targetFile.getParentFile())
                || !canonicalDir.equals(tempFile.getParentFile())
                || !canonicalDir.equals(rangesFile.getParentFile())) {
            throw new IOException("Unsafe target file name");
        }

        // A resumable temp file with no ranges file is taken as contiguous bytes, and its length
        // becomes the resume offset. If a ranges file exists, the offset is 0 so downloadFrom
        // hands the transfer to DownloadAttempt.
        if (request.resumable && tempFile.exists()) {
            boolean incompleteRangesExist = rangesFile != null
                    && (rangesFile.isFile()
                    || new File(rangesFile.getPath() + ".new").isFile());
            downloadedBytes.set(incompleteRangesExist ? 0L : tempFile.length());
        } else {
            downloadedBytes.set(0L);
            // Non-resumable transfers always start empty; if clearing fails, the
            // IllegalStateException reaches downloadFrom as code 1099.
            if (!deletePartialFile()) {
                throw new IllegalStateException(
                        "Unable to clear non-resumable partial download");
            }
        }
    }

    public boolean deletePartialFile() {
        deleteRangesFile();
        // A missing file or a successful delete counts as cleared; otherwise the file is truncated
        // to zero length, and false is returned only if that also fails.
        if (tempFile == null || !tempFile.exists() || tempFile.delete()) return true;
        try {
            try (RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")) {
                raf.setLength(0L);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns true only once commitDownload succeeds. Returns caused by cancel or abort, and
     * attempt status 3, leave errorCode untouched; every other failure sets it.
     */
    public boolean downloadFrom(String rawUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            prepareTarget();
            long resumeFrom = downloadedBytes.get();
            // Use the attempt when nothing is downloaded yet or a ranges file exists.
            if (resumeFrom == 0L
                    || (rangesFile != null
                            && (rangesFile.isFile()
                                    || new File(rangesFile.getPath() + ".new").isFile()))) {
                // The key has the form instanceId + ":" + hex task id.
                String taskHex = Long.toHexString(taskId);
                String taskKey = instanceId + ":" + taskHex;
                DownloadAttempt attempt = new DownloadAttempt(
                        request,
                        rawUrl,
                        tempFile,
                        rangesFile,
                        cancelled,
                        aborted,
                        new DownloadConnectionAdapter(this),
                        this::addProgress,
                        taskKey,
                        taskHex);
                // Exposed only while the attempt runs, and cleared in finally even when execute
                // throws.
                currentAttempt = attempt;
                AttemptResult result;
                try {
                    result = attempt.execute();
                } finally {
                    currentAttempt = null;
                }
                // Status 1 means the attempt finished the file; 3 and 4 end this try. Any other
                // status drops the attempt's data and falls through to a plain full download from
                // byte 0.
                if (result.status == 1) {
                    downloadedBytes.set(result.length);
                    totalBytes = result.length;
                    return commitDownload();
                }
                if (result.status == 3) {
                    return false;
                }
                if (result.status == 4) {
                    errorCode = result.errorCode;
                    errorMessage = result.errorMessage;
                    return false;
                }
                attempt.cleanup();
                downloadedBytes.set(0L);
                totalBytes = -1;
                resumeFrom = 0L;
            }

            rawUrl.substring(0, Math.min(rawUrl.length(), 80));

            String rangeValue = null;
            // For example, a resume offset of 1048576 sends "bytes=1048576-".
            if (resumeFrom > 0) {
                rangeValue = "bytes=" + resumeFrom + "-";
            }

            connection = openConnection(rawUrl, rangeValue, null,
                    new DownloadConnectionAdapter(this));

            // Cancel may arrive while openConnection is returning.
            if (cancelled.get() || aborted.get()) {
                return false;
            }

            int responseCode = connection.getResponseCode();
            DownloadListener l = listener;
            if (l != null && progressNotified.compareAndSet(false, true)) {
                l.onConnected(this);
            }

            // Byte offsets only hold for the identity encoding, so an encoded body is refused.
            if (!DownloadAttempt.hasIdentityEncoding(connection)) {
                errorCode = 1007;
                errorMessage = "Download response used content encoding";
                return false;
            }

            if (responseCode == 200) {
                // A 200 carries the whole body, so earlier bytes no longer count.
                downloadedBytes.set(0);
                String contentLength = connection.getHeaderField("Content-Length");
                if (contentLength == null || contentLength.trim().isEmpty()) {
                    totalBytes = -1;
                } else {
                    try {
                        totalBytes = Long.parseLong(contentLength.trim());
                    } catch (NumberFormatException invalidLength) {
                        totalBytes = -1;
                    }
                }
            } else if (responseCode == 206) {
                // For example, resuming at 1000 with a total of 5000 requires "bytes
                // 1000-4999/5000" and, if Content-Length is present and positive, a value of 4000.
                ContentRange contentRange = DownloadAttempt.parseContentRange(
                        connection.getHeaderField("Content-Range"));
                if (contentRange == null
                        || contentRange.start != resumeFrom
                        || contentRange.end != contentRange.total - 1) {
                    errorCode = 1007;
                    errorMessage = "Mismatched Content-Range for resumed transfer";
                    return false;
                }
                totalBytes = contentRange.total;
                String representationLength = connection.getHeaderField("Content-Length");
                if (representationLength != null && !representationLength.trim().isEmpty()) {
                    long expectedPartialLength = -1L;
                    try {
                        expectedPartialLength = Long.parseLong(representationLength.trim());
                    } catch (NumberFormatException invalidLength) {
                        expectedPartialLength = -1L;
                    }
                    if (expectedPartialLength > 0
                            && expectedPartialLength != totalBytes - resumeFrom) {
                        errorCode = 1007;
                        errorMessage = "Mismatched Content-Length for resumed transfer";
                        return false;
                    }
                }
            } else {
                errorCode = 1007;
                errorMessage = "HTTP error: " + responseCode;
                return false;
            }

            long expectedLength = totalBytes;
            // Without a usable length from the server, the request's expected size fills in.
            if (expectedLength <= 0) {
                expectedLength = request.expectedSize;
                if (expectedLength > 0) {
                    totalBytes = expectedLength;
                }
            }

            in = connection.getInputStream();
            raf = new RandomAccessFile(tempFile, "rw");
            // A full body overwrites the file from the start; a partial one is appended at the
            // resume offset.
            if (responseCode == 200) {
                raf.setLength(0);
                raf.seek(0);
            } else {
                raf.seek(downloadedBytes.get());
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            // The speed baseline is set to the current offset, so bytesPerSecond counts only bytes
            // from this connection.
            resetSpeedWindow(downloadedBytes.get());

            while ((bytesRead = in.read(buffer)) != -1) {
                // The flags are checked after each read; returning here leaves the partial data on
                // disk.
                if (aborted.get()) {
                    return false;
                }
                if (cancelled.get()) {
                    return false;
                }

                raf.write(buffer, 0, bytesRead);
                addProgress(bytesRead);
            }

            // The file handle is released before commitDownload validates and moves the file.
            raf.close();
            raf = null;

            // A body shorter or longer than the declared length is treated as an I/O failure and
            // can be retried.
            if (totalBytes > 0 && downloadedBytes.get() != totalBytes) {
                errorCode = 1006;
                errorMessage = "Download ended before the declared representation length";
                return false;
            }
            return commitDownload();

        } catch (SocketTimeoutException e) {
            // This catch comes before IOException because SocketTimeoutException is a subclass of
            // it.
            errorCode = 1008;
            errorMessage = e.getMessage();
            return false;
        } catch (IOException e) {
            errorCode = 1006;
            errorMessage = e.getMessage();
            return false;
        } catch (Exception e) {
            errorCode = 1099;
            errorMessage = e.getMessage();
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (raf != null) raf.close();
            } catch (Exception ignored) {
            }
            try {
                if (connection != null) connection.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean canContinue(HttpURLConnection connection) {
        // The connection is not used; the result depends only on the two flags.
        boolean active = !cancelled.get() && !aborted.get();
        return active;
    }

    public void addProgress(long bytesRead) {
        // The counter always advances, but callbacks come at most every 200 ms; lastProgressTime 0
        // makes the first call report. For example, with a window start at 10,000 ms, base 0, and
        // 4,000,000 bytes at 12,000 ms, the speed is 2,000,000 bytes per second. Progress is
        // capped at 1.0, and the listener runs while progressLock is held.
        long downloaded = downloadedBytes.addAndGet(bytesRead);
        long now = System.currentTimeMillis();
        synchronized (progressLock) {
            if (now - lastProgressTime >= 200L) {
                lastProgressTime = now;
                long elapsed = now - speedWindowStart;
                if (elapsed > 0) {
                    bytesPerSecond = Math.max(0, downloaded - speedBaseBytes) * 1000L / elapsed;
                }
                float progress = totalBytes > 0
                        ? Math.min(1.0f, (float) downloaded / totalBytes)
                        : 0f;
                DownloadListener l = listener;
                if (l != null) {
                    l.onProgress(this, progress, downloaded, totalBytes, bytesPerSecond);
                }
            }
        }
    }

    public void resetSpeedWindow(long baselineBytes) {
        synchronized (progressLock) {
            // Clearing lastProgressTime makes the next addProgress report immediately.
            speedWindowStart = System.currentTimeMillis();
            speedBaseBytes = baselineBytes;
            lastProgressTime = 0;
            bytesPerSecond = 0;
        }
    }

    public HttpURLConnection openConnection(String rawUrl, String rangeValue,
                                            String ifRangeValue,
                                            ConnectionGuard requestRequest)
            throws IOException {
        // Follows redirects itself. Each hop checks the scheme, detects loops, opens a fresh
        // connection with the request's timeouts and resends the Range and If-Range headers.
        // Callers' Range, If-Range and Accept-Encoding headers are skipped because this method
        // sets them.
        URL currentUrl = new URL(rawUrl);
        Set<String> visited = new HashSet<>();
        int redirects = 0;
        while (!cancelled.get() && !aborted.get()) {
            String protocol = currentUrl.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new ProtocolException(
                        MiscUtils.concatStrings(
                                "Unsupported download URL scheme: ", protocol));
            }
            // A URL seen earlier in this chain means a cycle.
            if (!visited.add(currentUrl.toExternalForm())) {
                throw new ProtocolException("Download redirect loop");
            }

            HttpURLConnection requestConnection =
                    HttpsConnectionFactory.createConnection(currentUrl);
            requestConnection.setInstanceFollowRedirects(false);
            requestConnection.setConnectTimeout(request.connectTimeout);
            requestConnection.setReadTimeout(request.readTimeout);

            if (request.headers != null) {
                for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                    String key = header.getKey();
                    if (key != null && ("Range".equalsIgnoreCase(key)
                            || "If-Range".equalsIgnoreCase(key)
                            || "Accept-Encoding".equalsIgnoreCase(key))) {
                        continue;
                    }
                    for (String value : header.getValue()) {
                        requestConnection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            // Range offsets are byte offsets in the identity representation.
            requestConnection.setRequestProperty("Accept-Encoding", "identity");
            if (rangeValue != null && !rangeValue.isEmpty()) {
                requestConnection.setRequestProperty("Range", rangeValue);
            }
            if (ifRangeValue != null && !ifRangeValue.isEmpty()) {
                requestConnection.setRequestProperty("If-Range", ifRangeValue);
            }
            // The guard is checked just before the network connect, so a cancelled task never
            // sends the request.
            if (!requestRequest.canContinue(requestConnection)) {
                requestConnection.disconnect();
                throw new IOException("Download interrupted");
            }
            requestConnection.connect();

            int responseCode = requestConnection.getResponseCode();
            // Only 301, 302, 303, 307 and 308 are followed; any other code, errors included, goes
            // back to the caller to inspect.
            boolean redirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    responseCode == 307 || responseCode == 308;
            if (!redirect) {
                return requestConnection;
            }

            String location = requestConnection.getHeaderField("Location");
            try {
                // Reading the body of a 3xx response may throw; that is ignored because the
                // connection is dropped next.
                requestConnection.getInputStream().close();
            } catch (Exception ignored) {
            }
            requestConnection.disconnect();
            // Ten redirects are allowed; the eleventh throws.
            if (++redirects > 10) {
                throw new ProtocolException(
                        CodeUtils.concatInt("Too many redirects: ", redirects));
            }
            if (location == null || location.isEmpty()) {
                throw new IOException("Redirect without Location header");
            }
            location.substring(0, Math.min(location.length(), 80));
            // A relative Location resolves against the current URL.
            URL nextUrl = new URL(currentUrl, location);
            String nextProtocol = nextUrl.getProtocol();
            if (!"http".equalsIgnoreCase(nextProtocol)
                    && !"https".equalsIgnoreCase(nextProtocol)) {
                throw new ProtocolException(
                        MiscUtils.concatStrings(
                                "Unsupported download redirect scheme: ", nextProtocol));
            }
            // A move from https to http is refused; a move from http to https is allowed.
            if ("https".equalsIgnoreCase(currentUrl.getProtocol())
                    && !"https".equalsIgnoreCase(nextProtocol)) {
                throw new ProtocolException(
                        "Download redirect downgraded transport security");
            }
            currentUrl = nextUrl;
        }
        // Reached when cancel or abort is set before the first hop or between hops.
        throw new IOException("Download interrupted");
    }
}
