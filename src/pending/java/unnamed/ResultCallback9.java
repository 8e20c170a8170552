/*
 * Callback that receives a RetryingDownloader result and also has cancel and remove hooks.
 */
package unnamed;

public interface ResultCallback9 {
    void onResult(RetryingDownloader value);

    void cancel();

    void remove();
}
