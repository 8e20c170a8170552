/*
 * Host-lookup interface whose default newCall wraps the request and this client in a
 * DnsLookupTask.
 */
package unnamed;

import java.util.List;

public interface HttpClient3 {
   HttpClientDefaults DEFAULT = new HttpClientDefaults();

   List lookup(String host);

   default PendingCall newCall(CallRequest request) {
      rm1.q(request, "request");
      return new DnsLookupTask(iv3.l, this, request);
   }
}
