/*
 * Streams an object body into a temp file, then either checks it and moves it into the store or
 * abandons it. The constructor registers the temp name, opens the output (appending when resuming
 * at a positive offset) and claims the per-object in-flight latch if no other writer holds one.
 * write() appends chunks under a 128 MiB cap with periodic free-space checks, and calls
 * finish(true) on any failure. Exactly one of commit() or finish() takes effect, because each sets
 * finished first. Each of them then unregisters the temp names, releases the latch and closes the
 * lock handle.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class CacheEntryWriter {
    public final HostCasStore store;
    public final CasCacheEntry key;
    public final int kind;
    public final File tempFile;
    public final String fileName;
    /**
     * Closed exactly once, in the finally block of whichever of commit() or finish() runs first;
     * may be null.
     */
    public final CasLockHandle closeHandle; // held during write
    public final long startSeq;
    public final long expectedSize;       // < 0 when the source length is unknown
    public final String tag;
    public final CountDownLatch latch;
    /**
     * Running CRC of the raw bytes, updated only when both kind and key.kind are 1; commit()
     * passes it to verify() for plain bodies.
     */
    public final CRC32 crc = new CRC32();
    public BufferedOutputStream out;
    /**
     * Includes the resume offset, so the 128 MiB cap and the size check in commit() apply to the
     * whole file, not just this session's bytes.
     */
    public long written;
    public long bytesSinceCheck;          // bytes written since the last free-space check
    public boolean aborted;
    public boolean finished;

    public CacheEntryWriter(HostCasStore s, CasCacheEntry key, int kind, File tempFile,
                            String fileName, CasLockHandle closeHandle,
                            long expectedSize, String tag, long startOffset) throws FileNotFoundException {
        this.store = s;
        this.key = key;
        this.kind = kind;
        this.tempFile = tempFile;
        this.fileName = fileName;
        this.closeHandle = closeHandle;
        this.expectedSize = expectedSize;
        this.tag = tag == null ? "" : tag;
        // The generation lets commit discard a stale temp file instead of
        // publishing bytes when the store was reset while this writer was open.
        this.startSeq = s.generation.get();
        this.written = Math.max(0L, startOffset);
        // Registered before the file is opened; the catch below unregisters it so a failed open
        // leaves no stale name behind.
        s.activeTempNames.add(tempFile.getName());
        try {
            out = new BufferedOutputStream(new FileOutputStream(tempFile,
                    startOffset > 0L), 65536);
        } catch (IOException e) {
            s.activeTempNames.remove(tempFile.getName());
            throw e;
        }
        CountDownLatch l = new CountDownLatch(1);
        // Only the first writer for an object name owns the latch; later writers get null, so
        // their releaseLatch() does nothing and cannot wake waiters early.
        if (s.inFlightLatches.putIfAbsent(key.objectName, l) == null) {
            this.latch = l;
        } else {
            this.latch = null;
        }
    }

    public final void write(int len, byte[] buf) {
        if (finished || aborted || out == null)
            return;
        if (len <= 0)
            return;
        // 134217728 is 128 MiB; a chunk that would cross it aborts the whole entry rather than
        // writing part of it.
        if (written + len > 134217728L) {
            aborted = true;
            finish(true);
            return;
        }
        // Check free space on the first chunk of an unsized body and
        // again after every 2 MiB written.
        if (expectedSize <= 0 && bytesSinceCheck == 0
                || bytesSinceCheck + len >= 2097152L) {
            if (!store.ensureFreeSpace(len)) {
                aborted = true;
                finish(true);
                return;
            }
            bytesSinceCheck = 0;
        }
        bytesSinceCheck += len;
        try {
            out.write(buf, 0, len);
            if (kind == 1 && key.kind == 1)
                crc.update(buf, 0, len);
            written += len;
        } catch (IOException e) {
            aborted = true;
            finish(true);
        }
    }

    /** Commits the written data into the store.
     * @return true iff the body was stored and verified. */
    public final boolean commit() {
        // A writer already finished by finish() or an earlier commit returns false here without
        // touching the latch or handle again.
        if (finished) return false;
        finished = true;
        String partName = fileName + ".part";
        try {
            if (out != null) {
                try {
                    out.flush();
                } finally {
                    out.close();
                }
                out = null;
            }
            // A zero-byte body is never committed, and a known size must match exactly.
            if (aborted || written <= 0
                    || expectedSize >= 0 && written != expectedSize) {
                tempFile.delete();
                return false;
            }
            // Kinds other than 1 are dropped when the store's generation
            // changed since this writer was opened.
            if (key.kind != 1
                    && store.generation.get() != startSeq) {
                tempFile.delete();
                return false;
            }
            File target = tempFile;
            long targetBytes = written;
            // Plain bodies are verified in place and published as the temp file itself; other
            // kinds are inflated into a ".part" file in tmpDir, which is registered while it
            // exists.
            if (kind == 1) {
                if (!verify(tempFile, written, crc.getValue())) {
                    tempFile.delete();
                    return false;
                }
            } else {
                target = new File(store.tmpDir, partName);
                store.activeTempNames.add(partName);
                targetBytes = inflateTo(tempFile, target);
                // The compressed temp file is deleted whether inflation succeeded or not; only the
                // inflated copy can be published.
                tempFile.delete();
                // inflateTo returns -1 for every failure it detects, so this also covers the cap,
                // free space and verification; an empty inflated result is rejected too.
                if (targetBytes <= 0) {
                    target.delete();
                    return false;
                }
            }
            // Eviction runs only for kind 4 or for outputs of at least 1 MiB, and it is given both
            // temp names.
            if (key.kind == 4 || targetBytes >= 1048576L)
                store.evictBytes(targetBytes, tempFile.getName(), partName);
            final File dest = store.entryFile(key);
            final File parent = dest.getParentFile();
            // A failed mkdirs is tolerated when the directory exists afterwards.
            if (parent != null && !parent.exists()
                    && !parent.mkdirs() && !parent.isDirectory()) {
                target.delete();
                return false;
            }
            if (key.kind != 1) {
                // Re-check the generation under the lock so a concurrent
                // reset cannot be overtaken by the publish.
                synchronized (store.recentFiles) {
                    if (store.generation.get() != startSeq) {
                        target.delete();
                        return false;
                    }
                    HostCasStore.publishFile(target, dest);
                    store.rememberRecent(dest, key.kind);
                }
            } else {
                HostCasStore.publishFile(target, dest);
            }
            store.lastEvictScan = 0L;
            store.discardPartial(key);
            // Log the first commits, every 25th one, and every commit of kinds 2 and 4.
            long n = store.bypassCount.incrementAndGet();
            long acc = store.lookupCount.addAndGet(targetBytes);
            if (n <= 10 || n % 25 == 0 || key.kind == 4
                    || key.kind == 2) {
                String message = "cas_commit:kind="
                        + CasKind.nameOf(key.kind)
                        + ",bytes=" + targetBytes + ",objects=" + n
                        + ",stored_bytes=" + acc;
                try {
                    Log.i("DradaBexHostCas", message);
                } catch (Throwable e) {
                    // Android's Log may be unavailable; logging must not
                    // turn a published entry into a failure.
                }
            }
            // Small objects of other kinds accumulate until 32 MiB trigger a gc.
            if (key.kind != 4 && targetBytes < 1048576L) {
                // For example, 33000000 pending bytes plus a 600000-byte object gives 33600000,
                // which reaches 33554432 (32 MiB), so the counter is zeroed and gc is scheduled at
                // once.
                if (store.pendingSmallBytes.addAndGet(targetBytes) >= 33554432L) {
                    store.pendingSmallBytes.set(0L);
                    store.scheduleGc(0L);
                }
            } else {
                store.pendingSmallBytes.set(0L);
                store.trackLargeFile(dest);
            }
            return true;
        } catch (Throwable e) {
            tempFile.delete();
            new File(store.tmpDir, partName).delete();
            return false;
        } finally {
            store.activeTempNames.remove(tempFile.getName());
            store.activeTempNames.remove(partName);
            releaseLatch();
            if (closeHandle != null) {
                closeHandle.close();
            }
        }
    }

    /**
     * Inflates src into dst with GZIP for kind 2 and zlib for other kinds, then verifies dst. It
     * returns the inflated length, or -1 when free space runs out, the 128 MiB cap is crossed or
     * verification fails. On a -1 the partially written dst is left in place for the caller to
     * delete. I/O errors propagate.
     */
    public final long inflateTo(File src, File dst) throws IOException {
        // Give up early when there is no room for even one buffer.
        if (!store.ensureFreeSpace(65536L))
            return -1;
        long total = 0;
        long sinceCheck = 0;
        final byte[] buf = new byte[65536];
        final CRC32 h = new CRC32();
        try (InputStream raw = new BufferedInputStream(new FileInputStream(src),
                65536)) {
            try (InputStream in = kind == 2
                    ? new GZIPInputStream(raw, 65536)
                    : new InflaterInputStream(raw);
                 BufferedOutputStream o = new BufferedOutputStream(
                    new FileOutputStream(dst), 65536)) {
                int n;
                while ((n = in.read(buf)) >= 0) {
                    if (n == 0)
                        continue;
                    total += n;
                    // Checked before writing, so dst never holds more than 128 MiB.
                    if (total > 134217728L)
                        return -1;
                    // Re-check free space after every 2 MiB of inflated output.
                    sinceCheck += n;
                    if (sinceCheck >= 2097152L) {
                        if (!store.ensureFreeSpace(65536L))
                            return -1;
                        sinceCheck = 0;
                    }
                    o.write(buf, 0, n);
                    // The checksum is taken over the inflated bytes, and only when key.kind is 1;
                    // otherwise verify() receives the CRC of no data.
                    if (key.kind == 1)
                        h.update(buf, 0, n);
                }
                o.flush();
            }
        }
        if (!verify(dst, total, h.getValue()))
            return -1;
        return total;
    }

    /**
     * The two-argument remove deletes the map entry only while it still maps to this latch, then
     * countDown releases any threads waiting on it.
     */
    public final void releaseLatch() {
        if (latch != null) {
            store.inFlightLatches.remove(key.objectName, latch);
            latch.countDown();
        }
    }

    /**
     * Abandons the write. The temp file is kept as a partial resume file only when every condition
     * below holds; otherwise it and the ".part" file are deleted.
     */
    public final void finish(boolean keepPartial) {
        if (finished)
            return;
        finished = true;
        // Starts true so a kept partial is tracked after cleanup; it is cleared only on the delete
        // branch.
        boolean keptPartial = true;
        try {
            // Stays false if flush or close throws, which rules out keeping a partial that may be
            // incomplete on disk.
            boolean closed = false;
            if (out != null) {
                try {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                    closed = true;
                } catch (IOException e) {
                    // An unclosed temp file is not kept; it is deleted below.
                }
                out = null;
            }
            // A large unfinished plain body of kind 4 may be kept as a partial file.
            if (!(keepPartial && closed && !aborted && kind == 1 && key.kind == 4
                    && written >= 524288L && expectedSize > written
                    && expectedSize <= 134217728L && store.existingFile(key) == null
                    && HostCasStore.savePartial(store, key, tempFile, written, expectedSize, tag))) {
                tempFile.delete();
                new File(store.tmpDir, fileName + ".part").delete();
                keptPartial = false;
            }
        } finally {
            store.activeTempNames.remove(tempFile.getName());
            store.activeTempNames.remove(fileName + ".part");
            releaseLatch();
            if (closeHandle != null) {
                closeHandle.close();
            }
        }
        // Runs after the finally block, so the latch and handle are already released when the
        // partial file is tracked.
        if (keptPartial) {
            store.trackLargeFile(store.partFileFor(key));
        }
    }

    /**
     * Dispatches on KindOrdinals.of(key.kind). Ordinal 0 needs a non-empty body whose CRC equals
     * key.key, and other ordinals check content. Content failures increment unusedCount, but an
     * empty ordinal-0 body and an unknown ordinal return false without counting.
     */
    public final boolean verify(File f, long size, long sum) {
        switch (KindOrdinals.of(key.kind)) {
            case 0:
                if (size <= 0) return false;
                if (sum != key.key) {
                    store.unusedCount.incrementAndGet();
                    return false;
                }
                return true;
            case 1:
                if (size >= 2 && isCompleteJson(f)) return true;
                store.unusedCount.incrementAndGet();
                return false;
            case 2:
                if (size >= 8 && hasMfb1Magic(f)) return true;
                store.unusedCount.incrementAndGet();
                return false;
            case 3:
                if (size >= 32 && isValidSevenZip(f, size)) return true;
                store.unusedCount.incrementAndGet();
                return false;
            default:
                return false;
        }
    }

    /** Checks that the file holds exactly one complete JSON object and nothing after it. */
    private static boolean isCompleteJson(File f) {
        try (FileInputStream stream = new FileInputStream(f)) {
            JsonStreamReader reader = new JsonStreamReader(stream);
            if (reader.nextNonWhitespace() != '{')
                return false;
            // Holds the opening bracket of each nesting level. It doubles from 64 up to 4096
            // entries, and a document nested deeper than 4096 levels is rejected.
            byte[] stack = new byte[64];
            stack[0] = '{';
            int depth = 1;
            // 0: key or '}', 1: key, 2: value, 3: value or ']', 4: ',' or a closer
            int state = 0;
            while (depth > 0) {
                int c = reader.nextNonWhitespace();
                if (c < 0)
                    return false;
                if (state == 0 || state == 1) {
                    if (state == 0 && c == '}') {
                        depth--;
                        state = 4;
                        continue;
                    }
                    // readString must accept the key text, and a colon must follow before a value
                    // is allowed.
                    if (c != '"' || !reader.readString() || reader.nextNonWhitespace() != ':')
                        return false;
                    state = 2;
                } else if (state == 2 || state == 3) {
                    if (state == 3 && c == ']') {
                        depth--;
                        state = 4;
                        continue;
                    }
                    if (c == '{' || c == '[') {
                        if (depth == stack.length) {
                            if (stack.length >= 4096)
                                return false;
                            byte[] grown = new byte[stack.length * 2];
                            System.arraycopy(stack, 0, grown, 0, stack.length);
                            stack = grown;
                        }
                        stack[depth++] = (byte) c;
                        state = c == '{' ? 0 : 3;
                        continue;
                    }
                    if (c == '"') {
                        if (!reader.readString())
                            return false;
                    } else if (c == 't') {
                        if (!reader.matchLiteral("rue"))
                            return false;
                    } else if (c == 'f') {
                        if (!reader.matchLiteral("alse"))
                            return false;
                    } else if (c == 'n') {
                        if (!reader.matchLiteral("ull"))
                            return false;
                    } else {
                        if (c != '-' && (c < '0' || c > '9'))
                            return false;
                        if (c == '-') {
                            c = reader.readByte();
                            if (c < '0' || c > '9')
                                return false;
                        }
                        int next;
                        // A leading zero may not be followed by another digit, so "01" is rejected
                        // while "0.5" passes. The value readDigits returns is treated as the
                        // character that followed the digits.
                        if (c == '0') {
                            next = reader.readByte();
                            if (next >= '0' && next <= '9')
                                return false;
                        } else {
                            next = reader.readDigits();
                        }
                        // A fraction needs at least one digit after the point, and an exponent
                        // needs a digit after its optional sign.
                        if (next == '.') {
                            int digit = reader.readByte();
                            if (digit < '0' || digit > '9')
                                return false;
                            next = reader.readDigits();
                        }
                        if (next == 'e' || next == 'E') {
                            int digit = reader.readByte();
                            if (digit == '+' || digit == '-')
                                digit = reader.readByte();
                            if (digit < '0' || digit > '9')
                                return false;
                            next = reader.readDigits();
                        }
                        // Push back the character that ended the number.
                        if (next >= 0) {
                            // When the reader's token is -2 and its position is above zero, it
                            // steps back one byte. In every other case the terminating character
                            // is stored as the reader's token.
                            if (reader.token == -2) {
                                if (reader.pos > 0) {
                                    reader.pos--;
                                } else {
                                    reader.token = next;
                                }
                            } else {
                                reader.token = next;
                            }
                        }
                    }
                    state = 4;
                } else {
                    byte top = stack[depth - 1];
                    if (c == ',') {
                        state = top == '{' ? 1 : 2;
                        continue;
                    }
                    if (c == '}' && top == '{' || c == ']' && top == '[') {
                        depth--;
                        state = 4;
                        continue;
                    }
                    return false;
                }
            }
            // Anything other than whitespace after the closing brace makes the file invalid.
            return reader.nextNonWhitespace() == -1;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean hasMfb1Magic(File f) {
        try (InputStream in = new FileInputStream(f)) {
            byte[] magic = new byte[4];
            // A single read must return all four bytes; a short read counts as a mismatch.
            return in.read(magic) == 4 && magic[0] == 'M' && magic[1] == 'F'
                    && magic[2] == 'B' && magic[3] == '1';
        } catch (IOException e) {
            return false;
        }
    }

    /** Checks the 7z signature header and the CRC of the trailing next header. */
    private static boolean isValidSevenZip(File f, long size) {
        try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
            if (file.length() != size)
                return false;
            byte[] header = new byte[32];
            file.readFully(header);
            // Bytes 0-5 are the 7z signature and byte 6 must be 0; byte 7 is not checked.
            if (header[0] != '7' || header[1] != 'z' || header[2] != (byte) 0xBC
                    || header[3] != (byte) 0xAF || header[4] != 0x27 || header[5] != 0x1C
                    || header[6] != 0)
                return false;
            // The start-header CRC covers bytes 12 to 31, which hold the next-header offset, size
            // and CRC.
            long startHeaderCrc = HostCasStore.readIntLE(8, header);
            CRC32 crc = new CRC32();
            crc.update(header, 12, 20);
            if (crc.getValue() != startHeaderCrc)
                return false;
            long nextHeaderOffset = HostCasStore.readLongLE(12, header);
            long nextHeaderSize = HostCasStore.readLongLE(20, header);
            long nextHeaderCrc = HostCasStore.readIntLE(28, header);
            // The offset check keeps start no later than the end of the file.
            if (nextHeaderOffset < 0L || nextHeaderSize < 0L || nextHeaderOffset > size - 32L)
                return false;
            long start = nextHeaderOffset + 32L;
            // The next header must end exactly at end of file. For example, with a size of 1000
            // and an offset of 900, start is 932, so the header size must be 68.
            if (size - start != nextHeaderSize)
                return false;
            CRC32 nextCrc = new CRC32();
            file.seek(start);
            byte[] buf = new byte[65536];
            long remaining = nextHeaderSize;
            while (remaining > 0L) {
                int read = file.read(buf, 0, (int) Math.min(65536, remaining));
                if (read <= 0)
                    return false;
                nextCrc.update(buf, 0, read);
                remaining -= read;
            }
            return nextCrc.getValue() == nextHeaderCrc;
        } catch (IOException e) {
            return false;
        }
    }
}
