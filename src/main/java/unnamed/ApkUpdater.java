/*
 * Downloads an update APK into dir and can resume it across runs from a checkpoint. update first
 * sends a small range request to the server. A 200 reply is streamed whole into pending.apk, while
 * a 206 reply with a strong ETag leads to loadCheckpoint and then downloadRanges. downloadRanges
 * runs worker tasks on up to four threads, and downloadRange checks each ranged reply before
 * writing it with copyBody. After each 2 MiB range is synced, saveCheckpoint records it in a
 * bitmap file, and a mismatch on the first request falls back to one full download.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Call;

public final class ApkUpdater {
    /**
     * Size of one checkpoint unit, 2 MiB. Range i starts at i*PER_RANGE, so a 5,000,000-byte file
     * has three ranges and the last one holds 805,696 bytes.
     */
    public static final int PER_RANGE = 2 * 1024 * 1024;
    private static final String THREAD_NAME = "lite-apk-update";
    private static final String ETAG = "ETag";

    /**
     * Volatile so that worker threads see it in checkCancelled without locking. Nothing here ever
     * clears it.
     */
    public volatile boolean cancelled;
    /**
     * HTTP calls that cancelTasks cancels while it holds this object's lock.
     */
    public final HashSet<Call> cancelables = new HashSet<>();
    public boolean completed;
    public final AtomicLong bytesDownloaded = new AtomicLong();

    public final TransferStats stats;
    public final File dir;
    public final File pendingFile;
    public final File rangesFile;
    public final File apkFile;
    public final String url;
    public final CallbackAdapter2 connector;
    public final int threadCount;

    /**
     * Bit i set means range i is written and synced. downloadRange updates it under its own lock,
     * and its bytes form the checkpoint bitmap.
     */
    public final BitSet completedRanges = new BitSet();
    /**
     * Stays -1 until a response gives the length, and a full download with an unknown body length
     * leaves it at -1.
     */
    public volatile long totalLength = -1;
    /**
     * Strong ETag of the ranged download. Every range reply must repeat it exactly, and it is
     * stored in the checkpoint.
     */
    public String rangeEtag;
    public volatile String apkEtag;

    public volatile LinkedHashMap listeners;

    public ApkUpdater(File dir, String url, CallbackAdapter2 connector, SampleConsumer consumer) {
        this.stats = new TransferStats(consumer);
        this.dir = dir;
        pendingFile = new File(dir, "pending.apk");
        rangesFile = new File(dir, "ranges");
        apkFile = new File(dir, "update.apk");
        this.url = url;
        this.connector = connector;
        this.threadCount = 4;
    }

    public final synchronized boolean isRunning() {
        return !cancelled && !completed;
    }

    public final boolean isComplete() {
        synchronized (this) {
            return completed && apkEtag == null && !apkFile.isFile();
        }
    }

    public final String getApkEtag() {
        return apkEtag;
    }

    public final long getBytesDownloaded() {
        return bytesDownloaded.get();
    }

    public final long getTotalLength() {
        return totalLength;
    }

    public final LinkedHashMap getListeners() {
        return listeners;
    }

    /**
     * Sets the flag first so that checkCancelled stops workers between reads, then cancels the
     * open HTTP calls. The directory is removed only when completed is already true.
     */
    public final synchronized void cancel() {
        cancelled = true;
        cancelTasks();
        if (completed) deleteRecursively(dir);
    }

    /**
     * Deletes the direct children of f and then f itself, and ignores whether each delete
     * succeeded.
     */
    public static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) c.delete();
        f.delete();
    }

    // 沿异常链查找磁盘空间不足的错误信息
    public static boolean isOutOfSpace(IOException e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            String message = cause.getMessage();
            if (message != null && (message.contains("ENOSPC") || message.contains("No space left on device")
                    || message.contains("Disk quota exceeded"))) {
                return true;
            }
        }
        return false;
    }

    public final synchronized void cancelTasks() {
        for (Call call : cancelables) {
            call.cancel();
        }
    }

    /**
     * Also fails when the thread is interrupted, which is how shutdownNow in downloadRanges stops
     * the worker threads.
     */
    public final void checkCancelled() throws IOException {
        if (cancelled || Thread.currentThread().isInterrupted())
            throw new IOException("cancelled");
    }

    /**
     * With a checkpoint present, the first request asks for one byte (bytes=0-0) only to learn the
     * length and ETag. Without one, it asks for the whole first range (bytes=0-2097151) and passes
     * that open reply on to downloadRanges.
     */
    public final void update() throws IOException, InterruptedException {
        boolean hasRanges = rangesFile.isFile();
        long end = hasRanges ? 0 : PER_RANGE - 1;
        try (RangeRequest request = new RangeRequest(this, "bytes=0-" + end, null)) {
            checkCancelled();
            Response response = request.response;
            int code = response.code();
            if (code == 200) {
                downloadFull(response, request.progress);
                request.done = true;
            } else if (code == 206 || code == 416) {
                String responseApkEtag = response.header(ETAG, "");
                String contentRange = response.header("Content-Range", "");
                Matcher m = CONTENT_RANGE_PATTERN.matcher(contentRange);
                // 只接受带引号的强 ETag
                if (code != 206 || !m.matches() || !responseApkEtag.matches("\"[!#-~\\x80-\\xff]*\"")) {
                    throw new RangeMismatchException();
                }
                long responseOffset = Long.parseLong(m.group(1));
                long responseTotal = Long.parseLong(m.group(2));
                // The reply must cover exactly the span asked for, clipped to the file: asking
                // 0-2097151 of a 1000-byte file must give 0-999, and asking 0-0 must give 0-0.
                if (responseOffset != Math.min(end, responseTotal - 1)) {
                    throw new RangeMismatchException();
                }
                loadCheckpoint(responseTotal, responseApkEtag);
                // The one-byte reply has no further use, so it is closed before the workers open
                // their own requests.
                if (hasRanges) {
                    request.done = true;
                    request.close();
                }
                downloadRanges(hasRanges ? null : request);
            } else {
                throw new IOException("initial range HTTP " + code);
            }
        } catch (RangeMismatchException e) {
            stats.fallbacks++;
            checkCancelled();
            try (RangeRequest request = new RangeRequest(this, null, null)) {
                downloadFull(request.response, request.progress);
                request.done = true;
            }
        }
    }

    /**
     * Discards any checkpoint, truncates pending.apk and streams the body into it. With an unknown
     * length of -1, checkDiskSpace skips its check and copyBody reads to the end of the stream.
     */
    public final void downloadFull(Response response, ResponseProgress progress) throws IOException {
        if (response.code() != 200) {
            throw new IOException("full HTTP " + response.code());
        }
        resetCheckpoint();
        ResponseBody body = response.body();
        totalLength = body.contentLength();
        checkDiskSpace(totalLength);
        try (RandomAccessFile out = new RandomAccessFile(pendingFile, "rw")) {
            out.setLength(0);
            copyBody(body.byteStream(), out, totalLength, progress, new byte[65536], true);
            long syncDataStart = System.nanoTime();
            out.getFD().sync();
            long dataSync = System.nanoTime() - syncDataStart;
            synchronized (stats) {
                stats.dataSyncNanos += dataSync;
                stats.checkpointNanos += 0L;
            }
        }
    }

    /**
     * Trusts the checkpoint only when pending.apk already has the full length and the ranges file
     * starts with the same length and ETag. Its bitmap must then hold (rangeCount+7)/8 bytes, for
     * example one byte for three ranges, and any bits past rangeCount are cleared.
     */
    public final void loadCheckpoint(long total, String etag) throws IOException {
        completedRanges.clear();
        this.totalLength = total;
        this.rangeEtag   = etag;
        final int rangeCount = (int)((totalLength + PER_RANGE - 1) / PER_RANGE);
        if (pendingFile.length() == total && rangesFile.isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(rangesFile))) {
                if (in.readLong() == total && etag.equals(in.readUTF())) {
                    byte[] bytes = new byte[(rangeCount + 7) / 8];
                    in.readFully(bytes);
                    completedRanges.or(BitSet.valueOf(bytes));
                    completedRanges.clear(rangeCount, Math.max(rangeCount, completedRanges.length()));
                }
            } catch (IOException ignored) {
                // 损坏或过期，从零下载
                completedRanges.clear();
            }
        }
        // Counts the bytes of finished ranges and gives the last range only its remainder: ranges
        // 0 and 2 of a 5,000,000-byte file count 2,097,152 + 805,696 = 2,902,848.
        long completedBytes = 0;
        for (int i = completedRanges.nextSetBit(0); i >= 0; i = completedRanges.nextSetBit(i + 1)) {
            completedBytes += Math.min(PER_RANGE, totalLength - (long) i * PER_RANGE);
        }
        // Resumed bytes are recorded only while stats.retries is zero, so later attempts keep the
        // first figure.
        if (stats.retries == 0) stats.resumedBytes = completedBytes;
        bytesDownloaded.set(completedBytes);
        // With nothing to resume, the old bitmap is deleted and pending.apk is preallocated to the
        // full length, so workers can seek to any range offset and write there.
        if (completedRanges.isEmpty()) {
            resetCheckpoint();
            checkDiskSpace(totalLength);
            try (RandomAccessFile out = new RandomAccessFile(pendingFile, "rw")) {
                out.setLength(totalLength);
            }
        }
    }

    /**
     * Writes the length, ETag and bitmap to ranges.new, syncs it, and then renames it over ranges,
     * so ranges is replaced in one step rather than rewritten in place.
     */
    public final void saveCheckpoint(int rangeIdx) throws IOException {
        checkCancelled();
        completedRanges.set(rangeIdx);
        File newFile = new File(dir, "ranges.new");
        try (FileOutputStream fileOut = new FileOutputStream(newFile);
             DataOutputStream out = new DataOutputStream(fileOut)) {
            out.writeLong(totalLength);
            out.writeUTF(rangeEtag);
            byte[] bytes = completedRanges.toByteArray();
            out.write(bytes);
            // toByteArray drops trailing zero bytes, so zeros are appended to reach the fixed
            // (rangeCount+7)/8 length that loadCheckpoint reads with readFully.
            out.write(new byte[(int)((totalLength + PER_RANGE - 1) / PER_RANGE + 7) / 8 - bytes.length]);
            fileOut.getFD().sync();
        }
        if (!newFile.renameTo(rangesFile)) throw new IOException("save checkpoint");
    }

    /**
     * Returns at once when RangePlan reports no ranges left. Otherwise it submits the same
     * SwitchCallable on min(threadCount, remaining) threads and waits for all of them, so 3
     * remaining ranges use 3 threads.
     */
    public final void downloadRanges(RangeRequest reusedRequest) throws IOException, InterruptedException {
        RangePlan plan = new RangePlan(this);
        int tasks = plan.rangeCount - ((BitSet) plan.doneRanges).cardinality();
        if (tasks == 0) return;
        int threads = Math.min(threadCount, tasks);
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        ExecutorCompletionService service = new ExecutorCompletionService<>(executor);
        SwitchCallable call = new SwitchCallable(this, plan, reusedRequest, 1);
        try {
            for (int i = 0; i < threads; i++) service.submit(call);
            for (int i = 0; i < threads; i++) service.take().get();
        }
        catch (ExecutionException e) {
            // An IOException from a worker is rethrown as it is, and other failures are wrapped in
            // one.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            else throw new IOException(e.getCause());
        }
        finally {
            // shutdownNow interrupts the workers, and calls are cancelled again each second until
            // every thread has ended.
            executor.shutdownNow();
            cancelTasks();
            while (!executor.awaitTermination(1, TimeUnit.SECONDS)) cancelTasks();
        }
    }

    /**
     * Fetches ranges range.start up to but not including range.end in one request, so ranges 1 to
     * 3 of a 5,000,000-byte file ask for bytes 2097152-4999999. A 200 or 416 reply, or a
     * Content-Range or ETag that is not exactly as expected, throws RangeMismatchException.
     */
    public final void downloadRange(RangeSpec range, RangeRequest initialRequest, RandomAccessFile out, byte[] buffer) throws IOException {
        long offset = (long) range.start * PER_RANGE;
        String rangeHeader = offset + "-" + (Math.min(totalLength, (long) range.end * PER_RANGE) - 1);
        try (RangeRequest request = initialRequest != null
                ? initialRequest
                : new RangeRequest(this, MiscUtils.concatStrings("bytes=", rangeHeader), rangeEtag)) {
            Response response = request.response;
            int responseCode = response.code();
            if (responseCode == 200 || responseCode == 416) {
                throw new RangeMismatchException();
            }
            if (responseCode != 206) {
                throw new IOException("range HTTP " + response.code());
            }
            if (!("bytes " + rangeHeader + "/" + totalLength).equals(response.header("Content-Range", null)) ||
                    !rangeEtag.equals(response.header(ETAG, null))) {
                throw new RangeMismatchException();
            }
            out.seek(offset);
            InputStream in = response.body().byteStream();
            // Each range is written, synced and then checkpointed, so a set bit always names data
            // that has already been synced. Only the last range asks copyBody to check for extra
            // bytes, because earlier ranges are followed by more body.
            for (int i = range.start; i < range.end; i++) {
                long length = Math.min(PER_RANGE, totalLength - (long) i * PER_RANGE);
                boolean last = i + 1 == range.end;
                ResponseProgress progress = request.progress;
                copyBody(in, out, length, progress, buffer, last);
                long syncDataStart = System.nanoTime();
                out.getFD().sync();
                long checkpointStart = System.nanoTime();
                // Serializes checkpoint writes across workers that share completedRanges and
                // ranges.new.
                synchronized (completedRanges) {
                    saveCheckpoint(i);
                }
                long dataSync = checkpointStart - syncDataStart;
                long checkpoint = System.nanoTime() - checkpointStart;
                synchronized (stats) {
                    stats.dataSyncNanos += dataSync;
                    stats.checkpointNanos += checkpoint;
                }
            }
            request.done = true;
        }
    }

    /**
     * Copies exactly length bytes, or reads to the end of the stream when length is negative, in
     * chunks no larger than buffer. Too few bytes throws short body, and with oneShot, one more
     * readable byte throws long body.
     */
    public final void copyBody(InputStream in, RandomAccessFile out, long length, ResponseProgress progress, byte[] buffer, boolean oneShot) throws IOException {
        long totalRead = 0;
        while (length < 0 || totalRead < length) {
            int readLength = buffer.length;
            if (length >= 0) readLength = (int) Math.min(readLength, length - totalRead);
            long readStart = System.nanoTime();
            int read = in.read(buffer, 0, readLength);
            long writeStart = System.nanoTime();
            progress.readNanos += writeStart - readStart;
            if (read == -1) break;
            if (progress.firstByteNanos == 0) progress.firstByteNanos = writeStart;
            // Checked after each read, so a cancel or interrupt stops the copy before the next
            // write.
            checkCancelled();
            long syncStart = System.nanoTime();
            out.write(buffer, 0, read);
            progress.writeNanos += System.nanoTime() - syncStart;
            progress.bytesRead += read;
            totalRead += read;
            bytesDownloaded.addAndGet(read);
        }
        if (length >= 0 && totalRead != length) throw new IOException("short body");
        if (oneShot && (length >= 0) && in.read() != -1) throw new IOException("long body");
    }

    /**
     * Requires 8 MiB beyond the bytes needed, so a 100 MiB file needs at least 108 MiB free. It
     * skips the check when the size is unknown or usable space reads 0, and it fails with an
     * unchecked exception.
     */
    public final void checkDiskSpace(long remaining) {
        long usableSpace;
        if (remaining <= 0 || (usableSpace = dir.getUsableSpace()) <= 0) return;
        if (usableSpace < remaining + 8 * 1024 * 1024) throw new IllegalArgumentException("存储空间不足，请清理后重试");
    }

    public final void resetCheckpoint() throws IOException {
        // Fails when ranges exists but cannot be deleted, so a reset never leaves an old
        // checkpoint behind.
        if (rangesFile.exists() && !rangesFile.delete()) throw new IOException("reset checkpoint");
        completedRanges.clear();
        bytesDownloaded.set(0);
    }

    public final void startUpdateThread() {
        new Thread(new TaskRunner(this, 1), THREAD_NAME).start();
    }
    /**
     * Accepts only spans that start at byte 0, with an end and a total of at most ten digits and a
     * total without a leading zero, so parseLong in update cannot overflow.
     */
    public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("bytes 0-([0-9]{1,10})/([1-9][0-9]{0,9})");
    public static final Pattern TOKEN_PATTERN = Pattern.compile("[a-zA-Z0-9_-]{1,96}");

    public static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Redirects that switch between HTTPS and HTTP are not followed.
        builder.followSslRedirects(false);
        UpdateEventListener listener = new UpdateEventListener();
        builder.eventListener(listener);
        httpClient = builder.build();
    }
}
