/*
 * Keeps one yes/no coverage flag as a tiny text record, "complete" or "partial", in a file named
 * coverage under directory. loadCoverage reads it through readRecord. When the file is absent, it
 * stores the fallback's answer through writeRecord, which writes a temporary file, syncs it and
 * renames it over the target. ensureCoverage runs this under a lock shared by every instance.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;

public final class HistoryStore
{
    public static final Regex VALID_ID_PATTERN;
    public static final Object LOCK;
    public final File directory;
    public final StartupTaskRunner fallback;

    static {
        VALID_ID_PATTERN = new Regex("[A-Za-z0-9._:-]{1,64}");
        LOCK = new Object();
    }

    public HistoryStore(final File directory, final StartupTaskRunner fallback) {
        super();
        this.directory = directory;
        this.fallback = fallback;
    }

    /** Returns the record stored in the file, or null when the file does not exist. */
    public static String readRecord(final File file) throws IOException {
        try {
            final FileInputStream fis = new FileInputStream(file);
            final String s;
            try {
                // The buffer is one byte past the 64-byte limit, so if all 65 bytes fill, the
                // record is rejected as oversized without reading the rest.
                final byte[] array = new byte[65];
                int i = 0;
                while (i < 65) {
                    final int read = fis.read(array, i, 65 - i);
                    if (read < 0) {
                        break;
                    }
                    i += read;
                }
                if (i > 64) {
                    throw new IOException("oversized history record");
                }
                s = new String(array, 0, i, Charsets.UTF_8);
            }
            catch (Throwable ex) {
                BridgeUtils.closeFinally(fis, ex);
                throw ex;
            }
            fis.close();
            return s;
        }
        catch (FileNotFoundException ex) {
            // Opening can fail on a file that exists, such as a directory or an unreadable file;
            // that is rethrown, and only an absent file yields null.
            if (file.exists()) {
                throw ex;
            }
            return null;
        }
    }

    public final boolean loadCoverage() throws IOException {
        final File file = new File(this.directory, "coverage");
        final String record = readRecord(file);
        if (Intrinsics.areEqual(record, "complete")) {
            return true;
        }
        if (Intrinsics.areEqual(record, "partial")) {
            return false;
        }
        // Any other content is treated as corrupt and reported, never overwritten.
        if (record != null) {
            throw new IOException("invalid history coverage");
        }
        // With no record, the fallback's answer is written back, so later calls read the file
        // instead of running the fallback again.
        final Boolean s = (Boolean)this.fallback.invoke();
        this.writeRecord(file, s ? "complete" : "partial");
        return s;
    }

    public final void ensureCoverage() {
        synchronized (HistoryStore.LOCK) {
            try {
                // Both the result and any exception are discarded; if no record got written, the
                // next call asks the fallback again.
                this.loadCoverage();
            }
            catch (Exception ex) {}
        }
    }

    public final void writeRecord(final File file, final String s) throws IOException {
        final File directory = this.directory;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("history directory unavailable");
        }
        final File tempFile = new File(directory, MiscUtils.concatThree(".", file.getName(), ".tmp"));
        final FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
        try {
            final byte[] bytes = s.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fileOutputStream.write(bytes);
            // Syncing before the rename means the target name only ever points at a fully written
            // record.
            fileOutputStream.getFD().sync();
        }
        catch (Throwable ex) {
            BridgeUtils.closeFinally(fileOutputStream, ex);
            throw ex;
        }
        fileOutputStream.close();
        if (!tempFile.renameTo(file)) {
            throw new IOException("history record was not persisted");
        }
    }
}
