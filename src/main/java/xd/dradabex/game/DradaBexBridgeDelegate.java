/*
 * Callback interface for a launcher's lifecycle: implementers must handle start, stop, pause and
 * resume, while bootstrap error, progress, login, exit and status notifications have empty default
 * bodies and can be overridden as needed.
 */
package xd.dradabex.game;

import unnamed.ApiMarker;

public interface DradaBexBridgeDelegate {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    @ApiMarker
    default void onBootstrapError(String domain, String message, boolean indeterminate, int progress) {
    }

    default void onProgress(float current, String message, String total) {
    }

    default void onLoginResult(String userJson, boolean success) {
    }

    default void onExitResult(int exitCode, long timestamp) {
    }

    default void onStatusChange(int percent, int remainingMs, int error, long resourceId) {
    }
}
