/*
 * Callback contract through which an AdAttemptEvent result is handed to a listener.
 */
package unnamed;

public interface AdAttemptListener {
    void onResult(AdAttemptEvent result);
}
