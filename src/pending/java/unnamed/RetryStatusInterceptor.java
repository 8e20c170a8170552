/*
 * Interceptor that sends the request through the chain and rewrites a 503 or 408 reply to status
 * 599. Every other status passes through unchanged.
 */
package unnamed;

import okhttp3.Request;

public final class RetryStatusInterceptor implements Interceptor3 {

    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        InterceptorChainImpl realChain = (InterceptorChainImpl) chain;
        Request request = realChain.request;
        HttpResponse response = realChain.proceed(request);
        int statusCode = response.code;
        // 503 and 408 are recorded on the request tag and reported as 599
        if (statusCode == 503 || statusCode == 408) {
            StatusCodeTag status = (StatusCodeTag) request.b(StatusCodeTag.class);
            if (status != null) {
                // Without a StatusCodeTag the original code is not kept anywhere, but the response
                // still becomes 599.
                status.statusCode.set(statusCode);
            }
            HttpResponseBuilder builder = response.newBuilder();
            // The builder from newBuilder() has only its code changed before the response is
            // rebuilt.
            builder.code = 599;
            return builder.build();
        }
        return response;
    }
}
