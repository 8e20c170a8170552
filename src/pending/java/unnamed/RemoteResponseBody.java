/*
 * A response body whose content type string, length and source are fixed at construction.
 * contentType parses the stored string again on each call, and source returns the stored source.
 */
package unnamed;

import okhttp3.MediaType;

public final class RemoteResponseBody extends AbstractResponseBody {
   public final String contentTypeValue;
   public final long length;
   public final BufferedSourceImpl bodySource;

   public RemoteResponseBody(String contentTypeValue, long length, BufferedSourceImpl bodySource) {
      this.contentTypeValue = contentTypeValue;
      this.length = length;
      this.bodySource = bodySource;
   }

   @Override
   public final long contentLength() {
      return this.length;
   }

   /**
    * Both a null string and one that Checks.parse rejects with IllegalArgumentException give a
    * null MediaType.
    */
   @Override
   public final MediaType contentType() {
      MediaType type = null;
      String value = this.contentTypeValue;
      if (value != null) {
         MediaTypeCompanion companion = MediaType.d;

         try {
            type = Checks.parse(value);
         } catch (IllegalArgumentException e) {
            // an unparsable content type is reported as none
         }
      }

      return type;
   }

   @Override
   public final SourceStream source() {
      BufferedSourceImpl source = this.bodySource;
      return source;
   }
}
