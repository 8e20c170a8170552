/*
 * Decides how an outgoing HTTP request is executed. resolve parses the URL and, for https URLs
 * outside four Qiniu domains, looks for the first RouteConfig whose host, method and path match. A
 * match becomes an IoniaCall bound to this interceptor. Anything else goes to
 * HttpExecutor.buildRequest. Static helpers unwrap a 599 status carried in a header, reduce a
 * Content-Type to a short safe token, and check that a byte array is a protobuf-style envelope
 * containing fields 1, 3 and 5.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.logging.Logger;

public final class QiniuHostsInterceptor implements HttpCallFactory {
   
   public static final Logger LOGGER = Logger.getLogger(QiniuHostsInterceptor.class.getName());
   public final ServiceEndpoints config;
   public final SigningConfig signer;
   
   public QiniuHostsInterceptor(ServiceEndpoints config, SigningConfig signer) {
      ByteArrayInputStream emptyStream = HttpExecutor.EMPTY_STREAM;
      this.config = config;
      this.signer = signer;
   }
   
   /**
    * Status 599 is treated as a wrapper. The real status is taken from
    * X-Lite-Internal-Original-Status when that header has exactly three characters and parses as
    * an int. For example, 599 with "404" gives 404, while 599 with "40" or "4x4" stays 599.
    */
   public static int getStatusCode(AppHttpResponse response) {
      if(response.code() != 599) {
         return response.code();
      }
      String s = response.header("X-Lite-Internal-Original-Status");
      if(s == null || s.length() != 3) {
         return response.code();
      }
      try {
         return Integer.parseInt(s);
      } catch(NumberFormatException numberFormatException) {
         return response.code();
      }
   }
   
   /**
    * Keeps at most 32 characters of the media type before any ';' and turns anything other than
    * ASCII letters, digits, '/', '-', '+' and '.' into '?'. Null gives "". Example: "text/html;
    * charset=utf-8" becomes "text/html", and "a b/c" becomes "a?b/c".
    */
   public static String sanitizeContentType(String contentType) {
      if(contentType == null) {
         return "";
      }
      int i = contentType.indexOf(';');
      int typeLength = Math.min(i < 0 ? contentType.length() : i, 32);
      StringBuilder out = new StringBuilder(typeLength);
      for(int j = 0; j < typeLength; ++j) {
         char c = contentType.charAt(j);
         if(c < 'a' || c > 'z') {
            if(c < 'A' || c > 'Z') {
               if(c < '0' || c > '9') {
                  if(c != '/' && c != '-' && c != '+' && c != '.') {
                     c = '?';
                  }
               }
            }
         }
         out.append(c);
      }
      return out.toString();
   }
   
   @Override
   public final HttpResult resolve(AppHttpRequest request) {
      RouteConfig match = null;
      URI uri;
      // A malformed URL is not an error here; it simply falls through to the unmatched path.
      try {
         uri = URI.create(request.url);
      } catch(IllegalArgumentException illegalArgumentException) {
         uri = null;
      }
      String string = null;
      if(uri != null) {
         string = uri.getHost();
      }
      // Only https URLs with a host are matched; http and hostless URLs always take the default
      // path.
      if(string != null && "https".equalsIgnoreCase(uri.getScheme())) {
         String host = string.toLowerCase(Locale.ROOT);

         // Qiniu hosts are never matched against the configured routes
         boolean qiniuHost = false;
         String[] qiniuSuffixes = new String[] {"qiniup.com", "qbox.me", "qiniu.com", "qiniuapi.com"};
         for(String suffix : qiniuSuffixes) {
            // The leading dot limits suffix matches to subdomains: "up.qiniu.com" matches, but
            // "fakeqiniu.com" does not.
            if(host.equals(suffix) || host.endsWith("." + suffix)) {
               qiniuHost = true;
               break;
            }
         }

         if(!qiniuHost) {
            // The host is lower-cased, but the method comparison is case-sensitive and tag is
            // compared with the still-encoded path. The first matching item wins, so later
            // duplicates are never reached.
            for(RouteConfig item : config.items) {
               if(!host.equals(item.channel) || !request.method.equals(item.httpMethod) || !item.tag.equals(uri.getRawPath()) )
                  continue;

               match = item;
               break;
            }
         }
      }
      if(match == null) {
         ByteArrayInputStream inputStream = HttpExecutor.EMPTY_STREAM;
         return HttpExecutor.buildRequest(request, false);
      }
      // Errors while building the routed call, including class-linking errors, come back as an
      // ErrorResponse instead of being thrown.
      try {
         return new IoniaCall(this, request, match);
      } catch(LinkageError itd) {
         return new ErrorResponse(itd);
      } catch(IOException cause) {
         return new ErrorResponse(cause);
      }
   }
   
   /**
    * Reads tag/value pairs in protobuf wire format and accepts only varint (type 0) and
    * length-delimited (type 2) fields. Fields 1, 3 and 5 must each appear at least once as
    * length-delimited. Example: 0A 00 1A 00 2A 00 passes, with three empty fields numbered 1, 3
    * and 5. An empty array fails because seen stays 0.
    */
   public static boolean isValidEnvelope(byte[] bytes) {
      int[] pos = new int[] { 0 };
      int seen = 0;
      try {
         while(pos[0] < bytes.length) {
            long tag = readVarint(bytes, pos);
            // Zero means field number 0, which is rejected; a negative value means the varint
            // filled all 64 bits.
            if(tag <= 0L) return false;
            long fieldLong = tag >>> 3;
            // Field numbers above 2^29-1 are rejected, so the int cast below cannot overflow.
            if(fieldLong > 0x1FFFFFFFL) return false;
            int field = (int)fieldLong;
            int wire = (int)(tag & 7);
            if(wire == 0) {
               readVarint(bytes, pos);
            } else if(wire == 2) {
               long lenLong = readVarint(bytes, pos);
               // The length is checked against the remaining bytes before the int cast, so pos can
               // neither overflow nor pass the end of the array.
               if(lenLong < 0L || lenLong > bytes.length - pos[0]) return false;
               pos[0] += (int)lenLong;
               if(field == 1) seen |= 1;
               if(field == 3) seen |= 2;
               if(field == 5) seen |= 4;
            } else {
               return false;
            }
         }
         return seen == 7;
      } catch(IOException ignore) {
         return false;
      }
   }
   
   /**
    * Decodes a little-endian base-128 varint starting at pos[0] and moves pos[0] past it; the
    * one-element array passes the new position back to the caller. Example: AC 02 gives 0x2C | (2
    * << 7) = 300 and advances pos by 2.
    */
   public static long readVarint(byte[] bytes, int[] pos) throws IOException {
      long result = 0L;
      for(int i = 0; i < 64; i += 7) {
         if(pos[0] >= bytes.length) throw new IOException("truncated envelope");
         int b = bytes[pos[0]++] & 0xFF;
         // At shift 63 only one more bit fits in a long, so a tenth byte above 1 is rejected as
         // overflow.
         if(i == 63 && b > 1) throw new IOException("invalid envelope varint");
         result |= (long)(b & 0x7F) << i;
         if(b < 0x80) return result;
      }
      throw new IOException("invalid envelope varint");
   }
}
