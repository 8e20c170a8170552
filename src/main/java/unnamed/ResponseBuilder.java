/*
 * Executes an OkHttp call synchronously and picks the status code to report. It records that code
 * under "responseCode" in the listener's timings map, then wraps the response and code together.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class ResponseBuilder {
   public final TimingEventListener headers;
   public final Call call;
   public final TrailerHolder statusCode;

   public ResponseBuilder(Call call, TrailerHolder statusCode, TimingEventListener headers) {
      this.call = call;
      this.statusCode = statusCode;
      this.headers = headers;
   }

   public final ResponseCloser build() throws IOException {
      // Blocks the calling thread; an IOException from execute propagates unchanged to the caller.
      Response bodyIfSuccessful = this.call.execute();
      int statusCode = this.statusCode.value.get();
      // no overriding code recorded, use the response's own
      if (statusCode == 0) {
         statusCode = bodyIfSuccessful.code();
      }
      this.headers.timings.put("responseCode", Integer.toString(statusCode));
      return new ResponseCloser(bodyIfSuccessful, statusCode);
   }
}
