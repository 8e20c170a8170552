/*
 * Immutable description of an HTTP call, validated once when it is built. The full constructor
 * rejects a missing url or method, non-positive connect or read timeouts and a negative call
 * timeout with IllegalArgumentException. It then upper-cases the method and stores its own copies
 * of the headers and body, so later changes to the caller's map or array are not seen.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AppHttpRequest {
   public final String url;
   public final String method;
   public final Map headers;
   public final byte[] body;
   public final int connectTimeoutMs;
   public final int readTimeoutMs;
   public final int callTimeoutMs;
   public final Runnable onCancel;

   /**
    * Short form with callTimeoutMs 0 and no cancel callback; 0 passes the call-timeout check,
    * which rejects only negatives.
    */
   public AppHttpRequest(String url, String method, Map headers, byte[] body, int connectTimeoutMs, int readTimeoutMs) {
      this(url, method, headers, body, connectTimeoutMs, readTimeoutMs, 0, null);
   }

   public AppHttpRequest(
      String url,
      String method,
      Map headers,
      byte[] body,
      int connectTimeoutMs,
      int readTimeoutMs,
      int callTimeoutMs,
      Runnable onCancel
   ) {
      // onCancel is stored before any check runs and is never validated, so it may be null.
      this.onCancel = onCancel;
      boolean missing = false;
      if (url == null || url.length() == 0) {
         missing = true;
      }

      if (missing) {
         throw new IllegalArgumentException("url is required");
      } else {
         missing = false;
         if (method == null || method.length() == 0) {
            missing = true;
         }

         if (missing) {
            throw new IllegalArgumentException("method is required");
         } else if (connectTimeoutMs <= 0) {
            throw new IllegalArgumentException("connectTimeoutMs must be positive");
         } else if (readTimeoutMs <= 0) {
            throw new IllegalArgumentException("readTimeoutMs must be positive");
         } else if (callTimeoutMs < 0) {
            throw new IllegalArgumentException("callTimeoutMs must not be negative");
         } else {
            this.url = url;
            // Locale.ROOT keeps the upper-casing independent of the device locale, e.g. "patch"
            // becomes "PATCH" even under a Turkish locale.
            this.method = method.toUpperCase(Locale.ROOT);
            // LinkedHashMap keeps the caller's header order; a null headers map leaves the copy
            // empty.
            Map copy = new LinkedHashMap();
            if (headers != null) {
               Iterator iterator = headers.entrySet().iterator();

               while (iterator.hasNext()) {
                  Map.Entry entry = (Map.Entry)iterator.next();
                  String name = (String)entry.getKey();
                  String value = (String)entry.getValue();
                  boolean blankName;
                  if (name != null && name.length() != 0) {
                     blankName = false;
                  } else {
                     blankName = true;
                  }

                  if (blankName) {
                     throw new IllegalArgumentException("header name is required");
                  }

                  // An empty string value is accepted; only a null value is rejected, with the
                  // header name in the message.
                  if (value == null) {
                     throw new IllegalArgumentException("header value is required: ".concat(name));
                  }

                  copy.put(name, value);
               }
            }

            // The read-only view wraps a private copy, so no holder of the request can change its
            // headers.
            this.headers = Collections.unmodifiableMap(copy);
            if (body == null) {
               this.body = null;
            } else {
               // A null body stays null; otherwise the clone keeps the caller from altering the
               // bytes after construction.
               this.body = body.clone();
            }

            this.connectTimeoutMs = connectTimeoutMs;
            this.readTimeoutMs = readTimeoutMs;
            this.callTimeoutMs = callTimeoutMs;
         }
      }
   }
}
