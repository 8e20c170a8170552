package unnamed;

/**
 * Where the H5 game activity stands with its WebView: IDLE until a WebView is asked for,
 * ACQUIRING_WEBVIEW while one is being made, RUNNING once the game's URL is loaded, FAILED after a
 * failed load (until a refresh), DESTROYED from onDestroy on.
 */
public enum GameActivityState {
    IDLE,
    ACQUIRING_WEBVIEW,
    RUNNING,
    FAILED,
    DESTROYED
}
