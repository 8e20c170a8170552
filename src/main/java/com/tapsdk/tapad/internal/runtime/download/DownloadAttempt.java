/*
 * Fetches one URL into the temp file as parallel byte ranges and reports how that went. execute
 * probes the size with a one-byte range, splits the file into at most threadCount equal pieces,
 * skips pieces already recorded, sizes the temp file and starts one worker thread per missing
 * piece, then joins them all. Workers share the finished list and the ranges file under
 * rangesLock, and the first error any of them hits; the cancelled and aborted flags are read
 * throughout, so either one ends the attempt with status 3.
 */
package com.tapsdk.tapad.internal.runtime.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongConsumer;

import unnamed.DownloadConnectionAdapter;

/**
 * A ranged download of one URL into the temp file, in request.threadCount pieces at once. The
 * ranges file records the total and each finished piece, so a later attempt fetches only what is
 * missing; while it exists the temp file may hold gaps. A server that does not answer a range with
 * an exact 206 leaves the download to the task's single stream (status 2).
 */
public final class DownloadAttempt {

    public final DownloadRequest request;
    public final String url;
    public final File tempFile;
    public final File rangesFile;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean aborted;
    /**
     * Serves both as the opener and as the guard passed to each openConnection call.
     */
    public final DownloadConnectionAdapter connections;
    /**
     * Receives byte counts as increments: once the size of pieces kept from earlier, then each
     * chunk a worker writes.
     */
    public final LongConsumer progress;
    public final String taskKey;
    public final String taskHex;

    private final Object rangesLock = new Object();
    private final List<long[]> finished = new ArrayList<>();
    /**
     * Zero means no failure yet; fail keeps only the first code and message.
     */
    private volatile int errorCode;
    private volatile String errorMessage;

    public DownloadAttempt(DownloadRequest request, String url, File tempFile, File rangesFile,
            AtomicBoolean cancelled, AtomicBoolean aborted, DownloadConnectionAdapter connections,
            LongConsumer progress, String taskKey, String taskHex) {
        this.request = request;
        this.url = url;
        this.tempFile = tempFile;
        this.rangesFile = rangesFile;
        this.cancelled = cancelled;
        this.aborted = aborted;
        this.connections = connections;
        this.progress = progress;
        this.taskKey = taskKey;
        this.taskHex = taskHex;
    }

    public AttemptResult execute() {
        // A ranges file or its ".new" sibling means an earlier ranged attempt left pieces, so
        // ranged mode is used even with one thread.
        boolean resuming = rangesFile.isFile() || new File(rangesFile.getPath() + ".new").isFile();
        if (request.threadCount <= 1 && !resuming) {
            return new AttemptResult(2, 0L, 0, null);
        }
        long total;
        try {
            total = probeTotal();
        } catch (IOException e) {
            // A probe that fails because the task was cancelled or aborted is reported as status
            // 3, not as an error.
            return interrupted() ? new AttemptResult(3, 0L, 0, null) : failure(e);
        }
        // Zero or -1 means the server did not answer the probe with a usable range, so the single
        // stream takes over.
        if (total <= 0L) {
            return new AttemptResult(2, 0L, 0, null);
        }
        readFinished(total);
        List<long[]> missing = new ArrayList<>();
        long done = 0L;
        // Ceiling division: total 10 with threadCount 3 gives piece 4 and ranges 0-3, 4-7, 8-9.
        // Recorded pieces match only with the same total and thread count, since isFinished
        // compares exact bounds.
        long piece = (total + Math.max(1, request.threadCount) - 1) / Math.max(1, request.threadCount);
        for (long start = 0; start < total; start += piece) {
            long[] range = {start, Math.min(total, start + piece) - 1};
            if (isFinished(range)) {
                done += range[1] - range[0] + 1;
            } else {
                missing.add(range);
            }
        }
        try (RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")) {
            // Sizing the file up front lets each worker seek to its own offset; the ranges file
            // then records the total before any worker starts.
            raf.setLength(total);
            writeRanges(total);
        } catch (IOException e) {
            return failure(e);
        }
        if (done > 0L) {
            progress.accept(done);
        }
        List<Thread> workers = new ArrayList<>();
        for (long[] range : missing) {
            Thread worker = new Thread(() -> fetch(range, total), "TapAd-Download-" + taskHex);
            workers.add(worker);
            worker.start();
        }
        for (Thread worker : workers) {
            try {
                // A failing worker does not stop the others directly; they see errorCode on their
                // next read and return.
                worker.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
                return new AttemptResult(3, 0L, 0, null);
            }
        }
        // Cancellation is checked before errors, so it wins over a failure in the same attempt.
        if (interrupted()) {
            return new AttemptResult(3, 0L, 0, null);
        }
        if (errorCode != 0) {
            return new AttemptResult(4, 0L, errorCode, errorMessage);
        }
        // Every piece is in place: the temp file is whole again.
        rangesFile.delete();
        new File(rangesFile.getPath() + ".new").delete();
        return new AttemptResult(1, total, 0, null);
    }

    /** Drops what this attempt wrote, so a single-stream download starts from nothing. */
    public void cleanup() {
        rangesFile.delete();
        new File(rangesFile.getPath() + ".new").delete();
        tempFile.delete();
    }

    public static boolean hasIdentityEncoding(HttpURLConnection connection) {
        String encoding = connection.getHeaderField("Content-Encoding");
        // Ranges count bytes of the body as sent, so any content coding other than identity makes
        // them unusable as file offsets.
        return encoding == null || encoding.trim().isEmpty() || "identity".equalsIgnoreCase(encoding.trim());
    }

    /** Null for anything but "bytes start-end/total" (total may be "*", given as -1). */
    public static ContentRange parseContentRange(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        // The unit is matched ignoring case, as in "Bytes 0-0/5000".
        if (!v.regionMatches(true, 0, "bytes ", 0, 6)) {
            return null;
        }
        v = v.substring(6).trim();
        int dash = v.indexOf('-');
        int slash = v.indexOf('/');
        // Rejects a missing or leading dash, such as "-5/10", and a slash that is missing or comes
        // before the dash.
        if (dash <= 0 || slash < dash) {
            return null;
        }
        try {
            long start = Long.parseLong(v.substring(0, dash).trim());
            long end = Long.parseLong(v.substring(dash + 1, slash).trim());
            String t = v.substring(slash + 1).trim();
            long total = "*".equals(t) ? -1L : Long.parseLong(t);
            // The end is inclusive, so "bytes 5-10/10" is rejected: the last byte of a 10-byte
            // file is at 9.
            if (start < 0 || end < start || (total >= 0 && end >= total)) {
                return null;
            }
            return new ContentRange(start, end, total);
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    private long probeTotal() throws IOException {
        // A one-byte request: only an exact 206 starting at 0 with a known total gives the size;
        // anything else returns -1.
        HttpURLConnection connection = connections.openConnection(url, "bytes=0-0", null, connections);
        try {
            ContentRange range = parseContentRange(connection.getHeaderField("Content-Range"));
            if (connection.getResponseCode() != 206 || !hasIdentityEncoding(connection) || range == null
                    || range.start != 0 || range.total <= 0) {
                return -1L;
            }
            return range.total;
        } finally {
            connection.disconnect();
        }
    }

    private void fetch(long[] range, long total) {
        HttpURLConnection connection = null;
        try {
            connection = connections.openConnection(url, "bytes=" + range[0] + "-" + range[1], null, connections);
            ContentRange got = parseContentRange(connection.getHeaderField("Content-Range"));
            // A 200 with the whole body, or any other slice or total, would put bytes at the wrong
            // offsets, so the whole attempt fails instead.
            if (connection.getResponseCode() != 206 || !hasIdentityEncoding(connection) || got == null
                    || got.start != range[0] || got.end != range[1] || got.total != total) {
                fail(1007, "Mismatched range response");
                return;
            }
            long at = range[0];
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")) {
                raf.seek(at);
                byte[] buffer = new byte[8192];
                int n;
                // Each read is capped at the bytes left in the piece, so extra data never spills
                // into the next one; range 8-9 at offset 8 reads min(8192, 2) = 2 bytes.
                while (at <= range[1] && (n = in.read(buffer, 0, (int) Math.min(buffer.length, range[1] - at + 1))) != -1) {
                    // Returning here leaves the piece unrecorded, so a later attempt fetches it
                    // again.
                    if (interrupted() || errorCode != 0) {
                        return;
                    }
                    raf.write(buffer, 0, n);
                    at += n;
                    progress.accept(n);
                }
            }
            if (at != range[1] + 1) {
                fail(1006, "Range ended early");
                return;
            }
            // The record is rewritten after each piece, so pieces finished before a crash are
            // kept; writeRanges takes rangesLock again, which Java monitors allow.
            synchronized (rangesLock) {
                finished.add(range);
                writeRanges(total);
            }
        } catch (IOException e) {
            // Errors caused by cancelling or aborting are not reported.
            if (!interrupted()) {
                AttemptResult failed = failure(e);
                fail(failed.errorCode, failed.errorMessage);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean interrupted() {
        return cancelled.get() || aborted.get();
    }

    /**
     * Synchronized so the code and message kept come from the same failure.
     */
    private synchronized void fail(int code, String message) {
        if (errorCode == 0) {
            errorCode = code;
            errorMessage = message;
        }
    }

    private AttemptResult failure(IOException e) {
        // 1008 marks a timeout, 1006 any other I/O failure.
        return new AttemptResult(4, 0L, e instanceof SocketTimeoutException ? 1008 : 1006, e.getMessage());
    }

    private boolean isFinished(long[] range) {
        for (long[] f : finished) {
            if (f[0] == range[0] && f[1] == range[1]) {
                return true;
            }
        }
        return false;
    }

    /** Pieces recorded for another total belong to another file and are dropped. */
    private void readFinished(long total) {
        finished.clear();
        // The ".new" file is read when the ranges file is missing, as after a write whose rename
        // did not happen.
        File file = rangesFile.isFile() ? rangesFile : new File(rangesFile.getPath() + ".new");
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // The first line holds the total; lines without a dash after it are skipped.
            if (line == null || Long.parseLong(line.trim()) != total) {
                return;
            }
            while ((line = reader.readLine()) != null) {
                int dash = line.indexOf('-');
                if (dash > 0) {
                    finished.add(new long[]{Long.parseLong(line.substring(0, dash).trim()),
                            Long.parseLong(line.substring(dash + 1).trim())});
                }
            }
        } catch (IOException | NumberFormatException unreadable) {
            // An unreadable record drops every piece, so all of them are fetched again.
            finished.clear();
        }
    }

    /** Written beside the ranges file, then renamed over it, so a crash leaves one whole record. */
    private void writeRanges(long total) throws IOException {
        synchronized (rangesLock) {
            File next = new File(rangesFile.getPath() + ".new");
            try (Writer out = new FileWriter(next)) {
                out.write(total + "\n");
                for (long[] f : finished) {
                    out.write(f[0] + "-" + f[1] + "\n");
                }
            }
            // A failed rename fails the attempt with status 4 from execute, or records an error
            // from a worker.
            if (!next.renameTo(rangesFile)) {
                throw new IOException("Unable to record finished ranges");
            }
        }
    }
}
