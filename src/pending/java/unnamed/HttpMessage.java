package unnamed;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Three shapes chosen by kind: 0 is a growing key/value buffer, 1 a parsed https origin, 2 a
 * status line. data, extra and count change meaning with kind.
 */
public final class HttpMessage {
   public final int kind;
   public int count;
   public Serializable data;
   public Object extra;

   public HttpMessage(int size) {
      this.kind = 0;
      // Keys and values are interleaved two slots per entry: entry i sits at 2i and 2i+1.
      this.data = new Object[size * 2];
      this.count = 0;
   }

   public HttpMessage(String origin, String host, int port) {
      super();
      this.kind = 1;
      this.data = origin;
      this.extra = host;
      this.count = port;
   }

   public HttpMessage(HttpProtocol protocol, int code, String message) {
      this.kind = 2;
      this.data = protocol;
      this.count = code;
      this.extra = message;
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

   public CacheKeyMap toResponse(boolean strict) {
      if (strict) {
         // In strict mode a recorded duplicate throws before create and is checked again after it,
         // since create receives this.
         DuplicateEntry duplicate = (DuplicateEntry)this.extra;
         if (duplicate != null) {
            throw duplicate.toException();
         }
      }

      CacheKeyMap result = CacheKeyMap.create(this.count, (Object[])this.data, this);
      if (strict) {
         DuplicateEntry duplicate = (DuplicateEntry)this.extra;
         if (duplicate != null) {
            throw duplicate.toException();
         }
      }

      return result;
   }

   public void put(Object key, Object value) {
      // Example: with count 3 the new entry needs 8 slots, so a 6-slot array grows before writing.
      int required = (this.count + 1) * 2;
      Object[] entries = (Object[])this.data;
      if (required > entries.length) {
         this.data = Arrays.copyOf(entries, PointBuilder.expandedCapacity(entries.length, required));
      }

      CoreUtils.checkEntryNotNull(key, value);
      entries = (Object[])this.data;
      int count = this.count;
      entries[count * 2] = key;
      entries[count * 2 + 1] = value;
      this.count = count + 1;
   }

   public void putAll(Set entrySet) {
      if (entrySet != null) {
         int count = this.count;
         // Grows once for the whole set, so the per-entry put calls need no further copies.
         int required = (entrySet.size() + count) * 2;
         Object[] entries = (Object[])this.data;
         if (required > entries.length) {
            this.data = Arrays.copyOf(entries, PointBuilder.expandedCapacity(entries.length, required));
         }
      }

      for (Map.Entry entry : (Set<Map.Entry>)entrySet) {
         this.put(entry.getKey(), entry.getValue());
      }

   }

   @Override
   public String toString() {
      StringBuilder builder;
      switch (this.kind) {
         case 2:
            builder = new StringBuilder();
            // Any protocol other than HTTP_1_0 prints as HTTP/1.1. Example: HTTP_1_0, 404, "Not
            // Found" gives "HTTP/1.0 404 Not Found". Other kinds fall back to Object.toString.
            if ((HttpProtocol)this.data == HttpProtocol.HTTP_1_0) {
               builder.append("HTTP/1.0");
            } else {
               builder.append("HTTP/1.1");
            }

            builder.append(' ');
            builder.append(this.count);
            builder.append(' ');
            builder.append((String)this.extra);
            return builder.toString();
         default:
            return super.toString();
      }
   }
}
