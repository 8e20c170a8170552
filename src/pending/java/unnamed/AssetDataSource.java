/*
 * Reads an Android asset named by a Uri. open maps the Uri path to an asset path, opens it, skips
 * to the requested position and works out how many bytes remain. read serves chunks bounded by
 * that count, and close releases the stream. Transfer callbacks follow the order initializing,
 * started, transferred per read, then ended on close only after a successful open.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource extends BaseDataSource {

    public final AssetManager assets;

    public Uri uri;
    public InputStream stream;
    public long bytesRemaining;
    public boolean opened;

    public AssetDataSource(Context context) {
        super(false);
        assets = context.getAssets();
    }

    @Override
    public long open(DataSpec dataSpec) throws DataSourceIoException {
        try {
            uri = dataSpec.uri;
            long position = dataSpec.position;
            String path = uri.getPath();
            // Strips the 15-character "/android_asset/" prefix or a single leading slash, e.g.
            // "/android_asset/a/b.mp3" becomes "a/b.mp3" and "/c.bin" becomes "c.bin".
            if (path.startsWith("/android_asset/")) {
                path = path.substring(15);
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }

            transferInitializing(dataSpec);
            stream = assets.open(path, AssetManager.ACCESS_RANDOM);
            long skipped = stream.skip(position);
            // A skip shorter than the requested position fails with code 2008.
            if (skipped < position) {
                // Could not skip to the requested position.
                throw new DataSourceIoException(null,
                        2008);
            }

            // A length of -1 means read to the end. available() is used then, and a result of
            // Integer.MAX_VALUE is stored as -1, meaning unknown.
            if (dataSpec.length != -1L) {
                bytesRemaining = dataSpec.length;
            } else {
                bytesRemaining = stream.available();
                if (bytesRemaining == Integer.MAX_VALUE) {
                    // The size of the data is not known.
                    bytesRemaining = -1L;
                }
            }
        } catch (DataSourceIoException e) {
            throw e;
        } catch (IOException e) {
            // A missing asset maps to code 2005 and other I/O failures to 2000.
            throw new DataSourceIoException(e, e instanceof FileNotFoundException
                    ? 2005
                    : 2000);
        }

        opened = true;
        transferStarted(dataSpec);

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws DataSourceIoException {
        // A zero-length request returns 0 before the end-of-data check, so it never reports -1.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return -1;
        }

        int bytesToRead = readLength;
        if (bytesRemaining != -1L) {
            // Caps the read at what remains, e.g. 100 remaining and 4096 requested reads at most
            // 100.
            bytesToRead = (int) Math.min(bytesRemaining, readLength);
        }

        int bytesRead;
        try {
            bytesRead = stream.read(buffer, offset, bytesToRead);
        } catch (IOException e) {
            throw new DataSourceIoException(e, 2000);
        }
        if (bytesRead == -1) {
            return -1;
        }

        if (bytesRemaining != -1L) {
            bytesRemaining -= bytesRead;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
    @Override
    public void close() throws DataSourceIoException {
        uri = null;
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                throw new DataSourceIoException(e, 2000);
            } finally {
                stream = null;
                // transferEnded fires only if open completed, matching the earlier
                // transferStarted.
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
    }

}
