package unnamed;

public final class ResponseBuilder {
   public final TimingEventListener headers;
   public final HttpCall2 response;
   public final StatusCodeHolder statusCode;

   public ResponseBuilder(HttpCall2 response, StatusCodeHolder statusCode, TimingEventListener headers) {
      this.response = response;
      this.statusCode = statusCode;
      this.headers = headers;
   }

   /**
    * Executes the call, then records the effective status code as a string under responseCode
    * before wrapping the response.
    */
   public final ResponseCloser build() {
      HttpResponse bodyIfSuccessful = this.response.execute();
      int statusCode = this.statusCode.value.get();
      // no overriding code recorded, use the response's own
      if (statusCode == 0) {
         statusCode = bodyIfSuccessful.code;
      }
      this.headers.metrics.put("responseCode", Integer.toString(statusCode));
      return new ResponseCloser(bodyIfSuccessful, statusCode);
   }
}
