/*
 * Supplies an OkHttp request body that uploads one byte range of a file, and reports the range's
 * length as the content length so the body has a fixed size. Each writeTo call opens its own file
 * handle and seeks to the offset, so the body can be written again from the start.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import kotlin.io.CloseableKt;

public final class FileSegmentRequestBody extends RequestBody {
    public final File file;
    public final MediaType mediaType;
    public final long length;
    public final long offset;

    public FileSegmentRequestBody(File file, long offset, long length, MediaType mediaType) {
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.mediaType = mediaType;
    }

    @Override
    public final MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public final long contentLength() {
        return this.length;
    }

    // Streams the byte range [offset, offset + length) of the file in 64 KiB chunks.
    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[65536];
        RandomAccessFile randomAccessFile = new RandomAccessFile(this.file, "r");
        try {
            randomAccessFile.seek(this.offset);
            long remaining = this.length;
            while (remaining > 0) {
                // With a length of 150000 the reads ask for 65536, then 65536, then 18928 bytes.
                long chunk = Math.min(65536, remaining);
                int read = randomAccessFile.read(buffer, 0, (int) chunk);
                if (read > 0) {
                    sink.write(buffer, 0, read);
                    remaining -= (long) read;
                } else {
                    // A read of -1 or 0 means the file ends before offset plus length, so writing
                    // stops rather than sending fewer bytes than contentLength promised.
                    throw new IOException("cloud save upload snapshot is shorter than signed");
                }
            }
        } catch (Throwable error) {
            // The file is closed with the original error kept as the primary one, and that error
            // is then rethrown.
            CloseableKt.closeFinally(randomAccessFile, error);
            throw error;
        }
        randomAccessFile.close();
    }
}
