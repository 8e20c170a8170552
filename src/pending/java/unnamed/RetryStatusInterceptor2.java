package unnamed;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Request;

public final class RetryStatusInterceptor2 implements Interceptor3 {
    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        InterceptorChainImpl interceptorChain = (InterceptorChainImpl) chain;
        Request request3 = interceptorChain.request;
        HttpResponse response3 = interceptorChain.proceed(request3);
        // Only requests tagged with ContextKeys are rewritten. All other responses pass through
        // unchanged.
        ContextKeys byKey = (ContextKeys) request3.tag(ContextKeys.class);
        if (byKey != null) {
            int code = response3.code;
            // 408, 421, and a 503 whose Retry-After is exactly "0" become 599. For example, such a
            // 503 comes back as 599 with the header set to "503".
            if (code == 408 || code == 421 || (code == 503 && "0".equals(response3.header("Retry-After", null)))) {
                HttpResponseBuilder builder = response3.newBuilder();
                builder.code = 599;
                String valueOf = Integer.toString(code);
                Intrinsics.checkNotNullParameter(valueOf, "value");
                TypedComponent headers = builder.headers;
                headers.getClass();
                CoreUtils.checkHeaderName("X-Lite-Internal-Original-Status");
                CoreUtils.checkHeaderValue(valueOf, "X-Lite-Internal-Original-Status");
                // Removing first leaves the header with exactly one value.
                headers.removeAll("X-Lite-Internal-Original-Status");
                CoreUtils.addHeader(headers, "X-Lite-Internal-Original-Status", valueOf);
                return builder.build();
            }
        }
        return response3;
    }
}
