package unnamed;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Three shapes chosen by kind: 0 is a growing key/value buffer, 1 a parsed https origin, 2 a
 * status line. data, extra and count change meaning with kind. Only the parsed origin is built
 * (NshConfig's origins); the buffer and the status line were copies of library code (Guava's map
 * builder, OkHttp's status line) that only other library copies used, and are left out.
 */
public final class HttpMessage {
   public final int kind;
   public int count;
   public Serializable data;
   public Object extra;

   public HttpMessage(String origin, String host, int port) {
      super();
      this.kind = 1;
      this.data = origin;
      this.extra = host;
      this.count = port;
   }

   public static HttpMessage parse(String value) {
      if (value != null) {
         String trimmed = value.trim();
         if (!trimmed.isEmpty()) {
            URL url;
            try {
               url = new URL(trimmed);
            } catch (MalformedURLException e) {
               return null;
            }

            if ("https".equalsIgnoreCase(url.getProtocol())) {
               String host = url.getHost();
               if (host != null && !host.isEmpty() && url.getUserInfo() == null && url.getQuery() == null && url.getRef() == null) {
                  String path = url.getPath();
                  if (path == null || path.isEmpty() || "/".equals(path)) {
                     int port = url.getPort();
                     // -1 means no port was given. Port 0 and ports above 65535 are rejected.
                     if (port == -1 || port > 0 && port <= 65535) {
                        Locale locale = Locale.ROOT;
                        StringBuilder builder = new StringBuilder("https://");
                        String origin = builder.append(host.toLowerCase(locale)).append(port == -1 ? "" : CodeUtils.concatInt(":", port)).toString();
                        return new HttpMessage(origin, host.toLowerCase(locale), port == -1 ? 443 : port);
                     }
                  }
               }
            }
         }
      }

      return null;
   }
}
