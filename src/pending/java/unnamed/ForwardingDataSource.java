package unnamed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Passes every call through to an upstream source, keeps a running count of bytes read and records
 * the upstream's URI and response headers after each open.
 */
public final class ForwardingDataSource implements ReadableSource {
   /**
    * Accumulates across all reads and every open and is never reset here. For example, reads of
    * 100, 50 and then -1 leave it at 150.
    */
   public long bytesRead;
   public final ReadableSource upstream;
   public Uri uri;
   public Map responseHeaders;

   public ForwardingDataSource(ReadableSource upstream) {
      super();
      // Fails at construction if upstream is null.
      upstream.getClass();
      this.upstream = upstream;
      this.uri = Uri.EMPTY;
      this.responseHeaders = Collections.emptyMap();
   }

   @Override
   public final void addTransferListener(PlaybackCallback listener) {
      listener.getClass();
      this.upstream.addTransferListener(listener);
   }

   @Override
   public final void close() {
      this.upstream.close();
   }

   @Override
   public final Map getResponseHeaders() {
      // Asks upstream directly rather than using the copy stored by open().
      return this.upstream.getResponseHeaders();
   }

   @Override
   public final Uri getUri() {
      return this.upstream.getUri();
   }

   @Override
   public final long open(SourceSpec spec) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
      ReadableSource upstream = this.upstream;
      // Set from the request first, so if upstream reports no URI, the requested one remains.
      this.uri = spec.uri;
      this.responseHeaders = Collections.emptyMap();

      long length;
      try {
         length = upstream.open(spec);
      } finally {
         // Runs in finally, so the URI and headers are captured even when upstream.open throws.
         Uri upstreamUri = upstream.getUri();
         if (upstreamUri != null) {
            this.uri = upstreamUri;
         }

         this.responseHeaders = upstream.getResponseHeaders();
      }

      return length;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
      int read = this.upstream.read(buffer, offset, length);
      // -1 marks the end of input and is not added to the count.
      if (read != -1) {
         this.bytesRead += (long)read;
      }

      return read;
   }
}
