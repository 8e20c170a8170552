/*
 * Static helpers for HTTP responses. hasBody decides from method, status, length and transfer
 * encoding whether a response carries a body, and receiveHeaders runs cookie parsing over a URL's
 * headers.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.regex.Pattern;

public abstract class HttpHeaderUtil {
   // Touches the shared constants so their classes are initialised together with this one.
   static {
      ByteString empty = ByteString.EMPTY;
      ContextKeys.createTokenSet("\"\\");
      ContextKeys.createTokenSet("\t ,=");
   }

   public static final boolean hasBody(HttpResponse response) {
      boolean hasBody;
      if (Intrinsics.areEqual(response.request.method, "HEAD")) {
         hasBody = false;
      } else {
         int code = response.code;
         // HEAD never has a body. 1xx, 204 and 304 have one only with a known length or chunked
         // transfer: 204 without a length has none, while any 200 has one.
         if ((code >= 100 && code < 200 || code == 204 || code == 304) && DurationConverter.contentLength(response) == -1L && !"chunked".equalsIgnoreCase(response.header("Transfer-Encoding", null))) {
            hasBody = false;
         } else {
            hasBody = true;
         }
      }

      return hasBody;
   }

   public static final void receiveHeaders(ContextKeys keys, ParsedUrl url, Headers headers) {
      // Nothing is parsed when the keys are ContextKeys.NONE.
      if (keys != ContextKeys.NONE) {
         Pattern pattern = CookieFormat.pattern;
         CookieUtil.parseCookies(url, headers).isEmpty();
      }

   }
}
