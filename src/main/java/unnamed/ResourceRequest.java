/*
 * An immutable description of a resource download. Its constructor validates every input and
 * throws IllegalArgumentException on any failure. Name and type must be non-empty, the url
 * non-null, both range bounds positive, and expectedSize null or non-negative. The url must then
 * parse as an http or https URI with a non-empty host and no user info or fragment.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class ResourceRequest {
   public final String name;
   public final String type;
   public final String url;
   public final Map headers;
   public final Long expectedSize;
   public final ExpectedDigest cachePolicy;
   public final long rangeStart;
   public final long rangeEnd;
   public final int priority;

   public ResourceRequest(String name, String type, String url, Long expectedSize, ExpectedDigest cachePolicy, long rangeStart, long rangeEnd, int priority) {
      int prio = 1;
      // These checks run before the URL is parsed. For example, a rangeStart of 0 fails here with
      // "invalid resource request" even when the URL is valid.
      if (name != null && !name.isEmpty() && type != null && !type.isEmpty() && url != null && rangeStart > 0L && rangeEnd > 0L && (expectedSize == null || expectedSize >= 0L)) {
         try {
            URI uri = new URI(url);
            // The scheme is compared case-insensitively, so "HTTPS" passes.
            if (("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
               && uri.getHost() != null
               && !uri.getHost().isEmpty()
               && uri.getRawUserInfo() == null
               && uri.getRawFragment() == null) {
               this.name = name;
               this.type = type;
               this.url = url;
               // headers always starts empty and cannot be modified; the TreeMap ignores key case.
               this.headers = Collections.unmodifiableMap(new TreeMap(String.CASE_INSENSITIVE_ORDER));
               this.expectedSize = expectedSize;
               this.cachePolicy = cachePolicy;
               this.rangeStart = rangeStart;
               this.rangeEnd = rangeEnd;
               // A priority of 0 becomes 1; any other value, including a negative one, is kept.
               if (priority != 0) {
                  prio = priority;
               }

               this.priority = prio;
            } else {
               throw new IllegalArgumentException("invalid resource URL");
            }
         } catch (URISyntaxException e) {
            throw new IllegalArgumentException("invalid resource URL");
         }
      } else {
         throw new IllegalArgumentException("invalid resource request");
      }
   }
}
