/*
 * Callback that receives a status, result, error message, forwarder and coroutine.
 */
package unnamed;

public interface ReportCallback extends kotlin.Function<Object> {
    void report(Object status, String result, String errorMessage, ResultForwarder callback, RuntimeLoadCoroutine params);
}
