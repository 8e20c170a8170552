/*
 * Reads bytes from a resolver-openable URI through an AssetFileDescriptor, starting at the
 * requested position and honouring an optional length. open resolves the descriptor, skips to the
 * position and works out bytesRemaining, where -1 means the length is unknown. read counts
 * bytesRemaining down and reports end of input when it reaches zero. close releases the stream and
 * the descriptor and calls onClosed once per successful open. Failures surface as ExceptionWrapper
 * with a numeric code.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;

/**
 * A {@link DataSource} for reading from a content URI.
 */
public final class ContentDataSource extends BaseDataSource {

  public final ContentResolver resolver;

  public Uri uri;
  public AssetFileDescriptor descriptor;
  public FileInputStream inputStream;
  public long bytesRemaining;
  public boolean opened;

  public ContentDataSource(Context context) {
    super(false);
    this.resolver = context.getContentResolver();
  }

  @Override
  public final long open(DataSpec dataSpec) throws ExceptionWrapper {
    try {
      // Normalising lower-cases the scheme, so the content-scheme comparison below is exact.
      Uri uri = dataSpec.uri.normalizeScheme();
      this.uri = uri;
      prepareFor(dataSpec);

      boolean useModeText = Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT);
      AssetFileDescriptor assetFileDescriptor;
      // Content URIs are opened as a typed descriptor, with an extra that asks the provider for
      // the original media format. Other schemes use a plain read-only open.
      if (useModeText) {
        Bundle extras = new Bundle();
        extras.putBoolean("android.provider.extra.ACCEPT_ORIGINAL_MEDIA_FORMAT", true);
        assetFileDescriptor = resolver.openTypedAssetFileDescriptor(uri, "*/*", extras);
      } else {
        assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
      }
      descriptor = assetFileDescriptor;
      if (assetFileDescriptor == null) {
        throw new ExceptionWrapper(
            new IOException("Could not open file descriptor for: " + uri),
            2000);
      }

      long fileDescriptorLength = assetFileDescriptor.getLength();
      FileInputStream fileInputStream =
          new FileInputStream(assetFileDescriptor.getFileDescriptor());
      inputStream = fileInputStream;
      long startOffset = dataSpec.position;
      if (fileDescriptorLength != -1 && startOffset > fileDescriptorLength) {
        throw new ExceptionWrapper(null, 2008);
      }
      // The stream begins at the descriptor's own start offset, so the code skips that offset plus
      // the position and then subtracts the offset back. For example, offset 100 and position 50
      // skip 150 bytes and leave skipped at 50, which must equal the position.
      long skipped = fileInputStream.skip(assetFileDescriptor.getStartOffset() + startOffset) - assetFileDescriptor.getStartOffset();
      if (skipped != startOffset) {
        throw new ExceptionWrapper(null, 2008);
      }
      if (fileDescriptorLength != -1) {
        bytesRemaining = fileDescriptorLength - skipped;
        if (bytesRemaining < 0) {
          throw new ExceptionWrapper(null, 2008);
        }
      } else {
        // Without a declared length, the channel size gives the remainder. A size of 0 is treated
        // as unknown and recorded as -1.
        FileChannel channel = fileInputStream.getChannel();
        long fileSize = channel.size();
        if (fileSize == 0) {
          bytesRemaining = -1;
        } else {
          bytesRemaining = fileSize - channel.position();
          if (bytesRemaining < 0) {
            throw new ExceptionWrapper(null, 2008);
          }
        }
      }
    } catch (ExceptionWrapper e) {
      throw e;
    } catch (IOException e) {
      // A missing file gets error code 2005, and any other I/O failure gets 2000.
      int errorCode = e instanceof FileNotFoundException ? 2005 : 2000;
      throw new ExceptionWrapper(e, errorCode);
    }

    // If the length is specified, use that as the content length instead of the file descriptor
    // length.
    if (dataSpec.length != -1L) {
      // For example, 1000 bytes left and a requested length of 300 leave 300. An unknown remainder
      // simply takes the requested length.
      bytesRemaining =
          bytesRemaining == -1L
              ? dataSpec.length
              : Math.min(bytesRemaining, dataSpec.length);
    }

    opened = true;
    onOpened(dataSpec);

    // The returned length prefers the caller's requested length over the computed remainder.
    return dataSpec.length != -1L ? dataSpec.length : bytesRemaining;
  }

  @Override
  public final int read(byte[] buffer, int offset, int readLength)
      throws ExceptionWrapper {
    if (readLength == 0) {
      return 0;
    } else if (bytesRemaining == 0) {
      return -1;
    }

    // Reads are capped to what remains, so the stream never passes the requested end. The int cast
    // cannot overflow because the minimum never exceeds readLength.
    int bytesToRead =
        bytesRemaining == -1L ? readLength : (int) Math.min(bytesRemaining, readLength);

    int bytesRead;
    try {
      bytesRead = inputStream.read(buffer, offset, bytesToRead);
    } catch (IOException e) {
      throw new ExceptionWrapper(e, 2000);
    }

    if (bytesRead == -1) {
      return -1;
    }

    if (bytesRemaining != -1L) {
      bytesRemaining -= bytesRead;
    }
    // Listeners are told only of bytes actually delivered, after the count has been updated.
    onBytesRead(bytesRead);
    return bytesRead;
  }

  @Override
  public final Uri getUri() {
    return uri;
  }

  @Override
  public final void close() {
    try {
      // Each resource is cleared in a finally block. A failure while closing the stream therefore
      // still closes the descriptor and still fires onClosed.
      uri = null;
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        throw new ExceptionWrapper(e, 2000);
      } finally {
        inputStream = null;
        try {
          if (descriptor != null) {
            descriptor.close();
          }
        } catch (IOException e) {
          throw new ExceptionWrapper(e, 2000);
        } finally {
          descriptor = null;
          if (opened) {
            opened = false;
            onClosed();
          }
        }
      }
    } catch (Throwable thrown) {
      // Any throwable, including checked ones from the close calls, leaves through sneakyThrow, so
      // close needs no throws clause.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
