/*
 * Output stream that forwards every write and flush to one FileOutputStream. On close it flushes,
 * asks the OS to sync the file descriptor to storage, then closes the file.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AtomicFileOutputStream extends OutputStream {
    public boolean closed = false;
    public final FileOutputStream file;

    public AtomicFileOutputStream(File file) throws FileNotFoundException {
        this.file = new FileOutputStream(file);
    }

    @Override
    public final void close() throws IOException {
        FileOutputStream fileOutputStream = this.file;
        // The closed flag makes close idempotent: a second call returns before touching the stream
        // again.
        if (this.closed) {
            return;
        }
        this.closed = true;
        flush();
        try {
            // A sync failure is only logged, so the underlying stream is still closed afterward.
            fileOutputStream.getFD().sync();
        } catch (IOException e) {
            Intrinsics.logError("AtomicFile", "Failed to sync file descriptor:", e);
        }
        fileOutputStream.close();
    }

    @Override
    public final void flush() throws IOException {
        this.file.flush();
    }

    @Override
    public final void write(int i) throws IOException {
        this.file.write(i);
    }

    @Override
    public final void write(byte[] bArr) throws IOException {
        this.file.write(bArr);
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        this.file.write(bArr, i, i2);
    }
}
