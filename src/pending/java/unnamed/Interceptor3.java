package unnamed;

/**
 * Single-method contract: intercept a chain and return an HTTP response.
 */
public interface Interceptor3 {
    HttpResponse intercept(InterceptorChain chain);
}
